/*
 * One page of artists in a category, with the items and a total count, both read-only.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

/**
 * 分类下的歌手列表一页（content/artistgroup/detail）
 */
public class ArtistList implements Serializable {
    private List<ArtistListItem> list;
    private int total;

    public List<ArtistListItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
