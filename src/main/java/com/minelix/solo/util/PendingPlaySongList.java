/*
 * A batch of PendingPlaySong entries with a shared CheckPlayObject, a start index and one boolean
 * for each operation that PendingPlaySong defines as a flag.
 */
package com.minelix.solo.util;

import java.util.ArrayList;

public class PendingPlaySongList {
    // 待播放对象
    public ArrayList<PendingPlaySong> pendingPlaySongList = new ArrayList<>();
    // 其它检查信息
    public CheckPlayObject checkPlayObject;
    // 起始播放位置
    public int startPos;
    public boolean isGetPlayUrl;
    public boolean isAddToPlayQueue;
    public boolean isAddTag;
    public boolean isSaveToCache;
    public boolean isUpdatePhonePlaylist;
    public boolean isChangePosition;
}
