/*
 * One disc of an album, holding its tracks as Music objects.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑中的一张碟
 */
public class Disk implements Serializable {
    private List<Music> musics;

    public List<Music> getMusics() {
        return musics;
    }
}
