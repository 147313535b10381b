package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 歌手详情（content/artist/detail），调用方不读取字段
 */
public class ArtistDetails implements Serializable {
}
