/*
 * Read-only pair of a quality name and the address of the file in that quality; a Music holds a
 * list of these.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

/**
 * 歌曲的一种音质/格式文件：name为音质名（如SQ、DTS_TS、24bit），musicUrl为地址
 */
public class AudioFile implements Serializable {
    private String name;
    private String musicUrl;

    public String getName() {
        return name;
    }

    public String getMusicUrl() {
        return musicUrl;
    }
}
