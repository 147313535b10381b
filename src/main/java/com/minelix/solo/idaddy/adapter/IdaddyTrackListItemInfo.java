/*
 * Holds the data for one row of the track list: track details, cover URLs and a checked flag read
 * by the adapter in multi-select. It builds on CoverListItemInfo, with constructors for full track
 * rows, rows that carry only a total, and rows that carry only a name.
 */
package com.minelix.solo.idaddy.adapter;

import android.graphics.drawable.Drawable;

import com.minelix.solo.adapter.CoverListItemInfo;

public class IdaddyTrackListItemInfo extends CoverListItemInfo {
    /**
     * Formatted with Time.durationToString when the row shows a duration.
     */
    public int duration;
    public String playCount;
    /**
     * The adapter treats 1 as having chapters and then shows a chapter count instead of the
     * duration.
     */
    public int has_chapter;
    public boolean isAlreadyDownloaded;
    public String playUrl;
    public String coverUrl;
    public String artist;
    public long netSongId;
    public String coverUrlBig;
    /**
     * Decides a row's check icon level and whether the header action buttons are enabled.
     */
    public boolean isChecked;

    /**
     * Leaves isChecked false.
     */
    public IdaddyTrackListItemInfo(String name, int duration, String playCount, int has_chapter, String playUrl, String coverUrl, String artist, Drawable coverDrawable, long netSongId, String coverUrlBig) {
        super(name, coverDrawable);
        this.duration = duration;
        this.playCount = playCount;
        this.has_chapter = has_chapter;
        this.playUrl = playUrl;
        this.coverUrl = coverUrl;
        this.artist = artist;
        this.netSongId = netSongId;
        this.coverUrlBig = coverUrlBig;
    }


    public IdaddyTrackListItemInfo(String name, int duration, String playCount, int has_chapter, String playUrl, String coverUrl, String artist, Drawable coverDrawable, long netSongId, String coverUrlBig, boolean isChecked) {
        super(name, coverDrawable);
        this.duration = duration;
        this.playCount = playCount;
        this.has_chapter = has_chapter;
        this.playUrl = playUrl;
        this.coverUrl = coverUrl;
        this.artist = artist;
        this.netSongId = netSongId;
        this.coverUrlBig = coverUrlBig;
        this.isChecked = isChecked;
    }

    public IdaddyTrackListItemInfo() {
    }

    /**
     * Used for rows carrying a total, which the adapter passes to getBottomText.
     */
    public IdaddyTrackListItemInfo(int total) {
        super(total);
    }

    public IdaddyTrackListItemInfo(String name) {
        super(name);
    }
}
