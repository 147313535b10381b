/*
 * One artist category as a numeric id and a display name, both read-only.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 歌手分类（content/artistgroup/list）
 */
public class ArtistCategory implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
