/*
 * Serializable album detail: an introduction text and a list of Disk objects, each holding its own
 * tracks.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑详情（content/album/detail）：简介和各碟曲目
 */
public class AlbumDetails implements Serializable {
    private String introduction;
    private List<Disk> disks;

    public String getIntroduction() {
        return introduction;
    }

    public List<Disk> getDisks() {
        return disks;
    }
}
