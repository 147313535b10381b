/*
 * One page of albums with its item list, num and total; comparing items loaded against total tells
 * a caller whether more exist.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑列表一页（content/album/list）：num为本页条数，total为总数
 */
public class AlbumList implements Serializable {
    private List<AlbumListItem> album;
    private int num;
    private int total;

    public List<AlbumListItem> getAlbum() {
        return album;
    }

    public int getNum() {
        return num;
    }

    public int getTotal() {
        return total;
    }
}
