package com.minelix.solo.xiami.data;

import java.io.Serializable;

/**
 * 热门艺人词，调用方只用toString
 */
public class StarWords implements Serializable {
}
