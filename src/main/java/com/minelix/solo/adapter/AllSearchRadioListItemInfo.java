/*
 * Holds one radio search result row's data, adding a play count, intro text, cover and play URLs,
 * a source icon resource and two numeric ids to the name and cover kept by CoverListItemInfo. Only
 * the full constructor sets these fields; the others pass their argument to the parent and leave
 * them at zero or null.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class AllSearchRadioListItemInfo extends CoverListItemInfo{
    public long playCount;
    public int srcImagId;
    public String intro;
    public String coverUrl;
    public String playUrl;
    public long netSongId;
    public long scheduleId;

    public AllSearchRadioListItemInfo(String name, Drawable coverImage, long playCount, String intro,
                                        String coverUrl,String playUrl, int srcImagId,long netSongId,long scheduleId) {
        super(name, coverImage);

        this.playCount = playCount;
        this.intro = intro;
        this.coverUrl = coverUrl;
        this.playUrl = playUrl;
        this.srcImagId = srcImagId;
        this.netSongId = netSongId;
        this.scheduleId = scheduleId;

    }

    public AllSearchRadioListItemInfo(int order) {
        super(order);
    }

    public AllSearchRadioListItemInfo(String name) {
        super(name);
    }
    public AllSearchRadioListItemInfo() {
        super();
    }
}
