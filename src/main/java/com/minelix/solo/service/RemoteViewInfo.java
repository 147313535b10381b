/*
 * Holds the track, artist, album, artwork and playback state that updateRemoteViews renders;
 * playState starts as stopped, which is shown with the play icon.
 */
package com.minelix.solo.service;

import android.graphics.Bitmap;

import com.minelix.library.mpd.data.Status;

public class RemoteViewInfo
{
    // 歌曲名字
    public String track;
    // 歌手
    public String artist;
    // 专辑名字
    public String album;
    // 代表歌曲的图片
    public Bitmap bitmap;

    public Status.PlayState playState;
    public  String sourceType;

    {
        playState = Status.PlayState.MPD_STATE_STOP;
    }
}
