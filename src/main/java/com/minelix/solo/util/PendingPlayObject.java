/*
 * Tags a list of PendingPlaySong entries with a TYPE. The type is set once in the constructor and
 * is package-visible; songList starts empty.
 */
package com.minelix.solo.util;

import java.util.ArrayList;

/**
 * 带类型的待播放对象，包含待播放歌曲列表
 *  播放歌曲支持以下操作：
 *      1. 获取播放链接
 *      2. 添加到播放列表
 *      3. tag入库
 *      4. 存入缓存数据表
 *      5. 更新手机本地记录的播放列表
 *      6. 改变当前播放位置
 */
public class PendingPlayObject {

    public enum TYPE {
        CLEAR_PENDING,
        CLEAR_PLAY_QUEUE,
        SONG
    }

    TYPE type;
    public ArrayList<PendingPlaySong> songList = new ArrayList<>();

    public PendingPlayObject(TYPE type) {
        this.type = type;
    }


}
