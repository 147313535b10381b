/*
 * Serializable search or recommendation entry whose one shape is shared by albums, tracks and
 * artists. Ids, names, an image address, a state string and an int type sit side by side, and
 * every field has both a getter and a setter. This class does not interpret type or state.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 搜索或推荐结果条目（专辑、单曲或歌手）
 */
public class SearchResultItem implements Serializable {
    private String name;
    /**
     * contentid, kuwoid and albumid are longs that stay 0 until set.
     */
    private long contentid;
    private String artistname;
    private String albumname;
    private String imgurl;
    private long kuwoid;
    private long albumid;
    /**
     * Unlike the other ids this one is a String, so it cannot be compared directly with the long
     * ids.
     */
    private String artistid;
    private String state;
    /**
     * 0 until set; what each value means is left to the code that reads it.
     */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getContentid() {
        return contentid;
    }

    public void setContentid(long contentid) {
        this.contentid = contentid;
    }

    public String getArtistname() {
        return artistname;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public long getKuwoid() {
        return kuwoid;
    }

    public void setKuwoid(long kuwoid) {
        this.kuwoid = kuwoid;
    }

    public long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public String getArtistid() {
        return artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
