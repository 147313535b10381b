package com.minelix.solo.util;

/**
 * Artist类型
 * ALL: 所有艺术家
 * UNDER_GENRE: 流派下的艺术家
 */
public enum ARTIST_TYPE {
    /**
     * Adding or reordering constants changes ordinal() and values() order.
     */
    ARTIST_TYPE_ALL,
    ARTIST_TYPE_UNDER_GENRE
}
