/*
 * Serializable album entry whose fields Gson fills from JSON, matching keys to field names except
 * where an annotation renames one.
 */
package com.minelix.solo.hifi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlbumListItem implements Serializable {
    private String artist;
    /**
     * Reads the JSON key "cn_name" into cnName; renaming this field alone would not change the key
     * that is read.
     */
    @SerializedName("cn_name")
    private String cnName;
    /**
     * id and kwid are longs and default to 0 when the JSON omits them.
     */
    private long id;
    private long kwid;
    private String name;
    private String smallimg;

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCnName() {
        return this.cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getKwid() {
        return this.kwid;
    }

    public void setKwid(long kwid) {
        this.kwid = kwid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallimg() {
        return this.smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }
}
