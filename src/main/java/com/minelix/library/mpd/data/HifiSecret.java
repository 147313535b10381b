/*
 * A Serializable holder for the three signing values of a hifi stream URL, read under the short
 * JSON keys given by the SerializedName annotations.
 */
package com.minelix.library.mpd.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * hifi 流地址的签名信息，随 SongComment 以 JSON 存在歌曲的 Comment 里
 */
public class HifiSecret implements Serializable {
    @SerializedName("at")
    private String date;
    @SerializedName("k")
    private String xOssSecurityToken;
    @SerializedName("vt")
    private String authorization;

    /**
     * Arguments follow the JSON keys: at is the date, k is the security token and vt is the
     * authorization.
     */
    public HifiSecret(String at, String k, String vt) {
        this.date = at;
        this.xOssSecurityToken = k;
        this.authorization = vt;
    }

    public String getDate() {
        return date;
    }

    public String getxOssSecurityToken() {
        return xOssSecurityToken;
    }

    public String getAuthorization() {
        return authorization;
    }
}
