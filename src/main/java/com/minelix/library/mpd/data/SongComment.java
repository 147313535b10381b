/*
 * Describes the extra song data carried as JSON in a Comment line. Gson decodes it in Song.parse,
 * and toJsonString writes it back. @SerializedName ties the size, play URL, song id and time
 * fields to snake_case JSON keys, while the two nested objects use their field names as keys. The
 * overloaded setters build those nested objects from raw values.
 */
package com.minelix.library.mpd.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongComment implements Serializable{

    /**
     * Possible values of the type field.
     */
    public static final String TYPE_XIAMI = "xiami";
    public static final String TYPE_HIFI = "hifi";
    public static final String TYPE_XIMALAYA = "ximalaya";

    private String type;
    private String quality;
    @SerializedName("flac_size")
    private int flacsize;
    @SerializedName("mp3_size")
    private int mp3size;
    @SerializedName("hifi_playurl")
    private String hifiPlayUrl;
    @SerializedName("net_song_id")
    private long netSongId;
    @SerializedName("time_set_url")
    private long timeSetUrl;
    private HifiSecret hifiSecret;
    private XimalayaExtra ximalayaExtra;

    /**
     * The int argument is widened into the long timeSetUrl field. Gson does not run this
     * constructor when it decodes, because the class has no no-argument constructor, so any field
     * missing from the JSON stays null or zero.
     */
    public SongComment(String type, long netSongId, int timeSetUrl){
        this.netSongId = netSongId;
        this.timeSetUrl = timeSetUrl;
        this.type = type;
    }


    public int getMp3size() {
        return mp3size;
    }

    public void setMp3size(int mp3size) {
        this.mp3size = mp3size;
    }

    public int getFlacsize() {
        return flacsize;
    }

    public void setFlacsize(int flacsize) {
        this.flacsize = flacsize;
    }

    public String getHifiPlayUrl() {
        return hifiPlayUrl;
    }

    public void setHifiPlayUrl(String hifiPlayUrl) {
        this.hifiPlayUrl = hifiPlayUrl;
    }

    public long getNetSongId() {
        return netSongId;
    }

    public void setNetSongId(long netSongId) {
        this.netSongId = netSongId;
    }

    public long getTimeSetUrl() {
        return timeSetUrl;
    }

    public void setTimeSetUrl(long timeSetUrl) {
        this.timeSetUrl = timeSetUrl;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public HifiSecret getHifiSecret() {
        return hifiSecret;
    }

    public void setHifiSecret(HifiSecret hifiSecret) {
        this.hifiSecret = hifiSecret;
    }

    public void setHifiSecret(String at, String k,String vt){
        this.hifiSecret = new HifiSecret(at,k,vt);
    }

    public XimalayaExtra getXimalayaExtra() {
        return ximalayaExtra;
    }

    public void setXimalayaExtra(XimalayaExtra ximalayaExtra) {
        this.ximalayaExtra = ximalayaExtra;
    }

    public void setXimalayaExtra(String coverUrl, long id){
        this.ximalayaExtra = new XimalayaExtra(coverUrl,id);
    }

    @Override
    public String toString() {
        // Leaves out the sizes, the time field and both nested objects.
        return "SongComment[type:"+type+",netSongId:"+netSongId+",quality:"+quality+",hifiPlayUrl:"+hifiPlayUrl+"]";
    }

    /**
     * HTML escaping is turned off, so characters such as <, >, & and = in URLs are written as they
     * are rather than as unicode escapes.
     */
    public String toJsonString(){
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
