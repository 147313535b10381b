/*
 * One home-page column item with an id, title, type string, image address, artist and album names
 * and a price. Most fields have setters, but albumName and price can only be read, so they keep
 * whatever the source filled in.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 首页栏目中的一项，type为goods、url、track或album
 */
public class SliderContent implements Serializable {
    private long contentId;
    private String contentTitle;
    /**
     * Held as a free string; nothing here limits it to the values listed in the class comment.
     */
    private String type;
    private String imgUrl;
    private String artistName;
    private String albumName;
    /**
     * A float, so amounts are held approximately; 0 until filled.
     */
    private float price;

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public float getPrice() {
        return price;
    }
}
