/*
 * Serializable track record with id, name, artist, album name and image, a test address, total
 * time as text, a price and the list of quality files. Most fields have setters so a Music can be
 * built by hand, but testurl, totaltime and audioFileList can only be read, so they keep whatever
 * the source filled in.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑或音乐包中的曲目
 */
public class Music implements Serializable {
    private long id;
    private String name;
    private String artist;
    private String albumname;
    private String albumimg;
    private String testurl;
    /**
     * Stored as text, so any conversion to seconds is left to the reader.
     */
    private String totaltime;
    /**
     * A float, so amounts such as 0.1 are held only approximately.
     */
    private float price;
    /**
     * Null until filled, since it has no initializer or setter; check before iterating.
     */
    private List<AudioFile> audioFileList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getAlbumimg() {
        return albumimg;
    }

    public void setAlbumimg(String albumimg) {
        this.albumimg = albumimg;
    }

    public String getTesturl() {
        return testurl;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<AudioFile> getAudioFileList() {
        return audioFileList;
    }
}
