/*
 * Read-only bundle of a signed address plus the date, security token and authorization strings
 * that go with a request for that stream.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 带签名的播放/下载地址及取流所需的安全头
 */
public class StreamMedia implements Serializable {
    private String url;
    private String date;
    private String xOssSecurityToken;
    private String authorization;

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    /**
     * The getter name keeps the field's lowercase x.
     */
    public String getxOssSecurityToken() {
        return xOssSecurityToken;
    }

    public String getAuthorization() {
        return authorization;
    }
}
