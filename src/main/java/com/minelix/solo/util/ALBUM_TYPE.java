package com.minelix.solo.util;

/**
 * 专辑的类型
 * ALL: 所有
 * UNDER_ARTIST: 艺术家下所有专辑
 * UNDER_COMPOSER: 作曲家下所有专辑
 */
public enum ALBUM_TYPE {
    /**
     * Adding or reordering constants changes ordinal() and values() order.
     */
    ALBUM_TYPE_ALL,
    ALBUM_TYPE_UNDER_ARTIST,
    ALBUM_TYPE_UNDER_COMPOSER
}
