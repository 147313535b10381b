/*
 * One song waiting to play: its metadata, a bitmask of requested steps, and an optional
 * CheckPlayObject that records whether it has played.
 */
package com.minelix.solo.util;

/**
 * 待播放对象
 */
public class PendingPlaySong {

    // 操作flag
    public static final int OPERATION_getPlayUrl = 0x01; // 获取播放链接
    /**
     * Each flag is a separate bit, so flags combine with OR; for example, getPlayUrl |
     * addToPlayQueue gives 0x03.
     */
    public static final int OPERATION_addToPlayQueue = 0x02;// 添加到播放列表
    public static final int OPERATION_addTag = 0x04; // 尝试添加tag
    public static final int OPERATION_saveToCache = 0x10; // 存入缓存数据表
    public static final int OPERATION_updatePhonePlaylist = 0x20; // 更新手机本地播放列表
    public static final int OPERATION_changePosition = 0x40; // 改变播放位置

    public String album;
    public String track;
    public String coverUrl;
    public String artist;
    public String playUrl;
    public String quality;
    public int duration;
    public long netSongId;

    public CheckPlayObject checkPlayObject;

    public int mpdSongId = -1;

    // 需要进行的操作
    public int operation;

    public Object extra;

    /**
     * 歌曲来源类型
     */
    public int sourceType;


    /**
     * True only when a CheckPlayObject is attached and its isPlayed is still false. A song with no
     * CheckPlayObject never needs play.
     */
    public boolean isNeedPlay() {
        if(checkPlayObject == null) {
            return false;
        } else if(checkPlayObject.isPlayed) {
            return false;
        } else {
            return true;
        }
    }

    public void setPlayed() {
        if(checkPlayObject != null) {
            checkPlayObject.isPlayed = true;
        }
    }
}
