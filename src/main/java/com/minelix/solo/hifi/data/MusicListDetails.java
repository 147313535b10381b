/*
 * Holds the tracks of a music pack as a read-only list of Music.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

/**
 * 音乐包详情（content/pack/detail）
 */
public class MusicListDetails implements Serializable {
    private List<Music> musicListItems;

    public List<Music> getMusicListItems() {
        return musicListItems;
    }
}
