package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 猜你喜欢条目（content/interested），调用方不读取字段
 */
public class AlbumOrTrack implements Serializable {
}
