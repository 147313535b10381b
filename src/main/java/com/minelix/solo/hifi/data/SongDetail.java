/*
 * Serializable record for one song with album, artist, pricing, availability and URL fields,
 * filled through plain setters. HifiTools reads playurl first and then audioFileList to choose a
 * stream URL. It also scans the audioFileList file names for "24" and "DTS_TS", and checks name
 * and albumname for a "(DTS)" tag. The other fields are only stored and returned here.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;
import java.util.List;

public class SongDetail implements Serializable {
    /**
     * albumid is a long, whereas artistid below is a String.
     */
    private long albumid;
    private String albumimg;
    private String albumname;
    private String artistid;
    private String artistname;
    /**
     * Read by HifiTools.getStreamQualityUrl, is24bit and isDts; it may be null, which those
     * helpers treat as having no files.
     */
    private List<AudioFile> audioFileList;
    private String companyname;
    private String downloadUrl;
    /**
     * flacAvail and mp3Avail are plain ints defaulting to 0; this class interprets no values.
     */
    private int flacAvail;
    private long id;
    /**
     * kwid is an int here but a long in AlbumListItem, so copying from that class needs a
     * narrowing cast.
     */
    private int kwid;
    private String language;
    /**
     * listenurl, downloadUrl and playurl are independent; HifiTools consults only playurl.
     */
    private String listenurl;
    private String lyrics;
    private int mp3Avail;
    /**
     * Checked by isDts for the substring "(DTS)", together with albumname.
     */
    private String name;
    private String playtimes;
    /**
     * When HifiTools' Str.isEqual check finds this different from null, it wins over every audio
     * file URL.
     */
    private String playurl;
    /**
     * price and score are floats, so amounts are binary approximations rather than exact decimals.
     */
    private float price;
    private int productid;
    private String publishtime;
    private float score;
    /**
     * size is an int, which caps it at Integer.MAX_VALUE.
     */
    private int size;
    private String smallimg;
    private String state;
    private int tafid;
    private String technology;

    public long getAlbumid() {
        return this.albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public String getAlbumimg() {
        return this.albumimg;
    }

    public void setAlbumimg(String albumimg) {
        this.albumimg = albumimg;
    }

    public String getAlbumname() {
        return this.albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getArtistid() {
        return this.artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public String getArtistname() {
        return this.artistname;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public String getCompanyname() {
        return this.companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public int getFlacAvail() {
        return this.flacAvail;
    }

    public void setFlacAvail(int flacAvail) {
        this.flacAvail = flacAvail;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getKwid() {
        return this.kwid;
    }

    public void setKwid(int kwid) {
        this.kwid = kwid;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getListenurl() {
        return this.listenurl;
    }

    public void setListenurl(String listenurl) {
        this.listenurl = listenurl;
    }

    public String getLyrics() {
        return this.lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public int getMp3Avail() {
        return this.mp3Avail;
    }

    public void setMp3Avail(int mp3Avail) {
        this.mp3Avail = mp3Avail;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaytimes() {
        return this.playtimes;
    }

    public void setPlaytimes(String playtimes) {
        this.playtimes = playtimes;
    }

    public String getPlayurl() {
        return this.playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public float getPrice() {
        return this.price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getProductid() {
        return this.productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getPublishtime() {
        return this.publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public float getScore() {
        return this.score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSmallimg() {
        return this.smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getTafid() {
        return this.tafid;
    }

    public void setTafid(int tafid) {
        this.tafid = tafid;
    }

    public String getTechnology() {
        return this.technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show through in this record.
     */
    public List<AudioFile> getAudioFileList() {
        return this.audioFileList;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setAudioFileList(List<AudioFile> audioFileList) {
        this.audioFileList = audioFileList;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
