/*
 * Holds one album row's data for XiamiAlbumListAdapter on top of the name, type and total it
 * inherits. The String and int constructors pass straight to CoverListItemInfo, while the long
 * constructor also fills the album fields that CONTENT rows display.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class XiamiAlbumListItemInfo extends CoverListItemInfo {
    public long id; // xiami album id
    public String artistName;
    public Number grade;
    public String category;
    /**
     * Publish time in seconds; the adapter multiplies it by 1000 to build a Date.
     */
    public int gmtPublish;
    public String coverUrl;

    public XiamiAlbumListItemInfo(String text) {
        super(text);
    }
    public XiamiAlbumListItemInfo(int total) {
        super(total);
    }

    public XiamiAlbumListItemInfo(String name, Drawable imageDrawable, long id,
                                  String artistName,
                                  Number grade, String category, int gmtPublish, String coverUrl
                                  ) {
        super(name, imageDrawable);
        this.id = id;
        this.artistName = artistName;
        this.grade = grade;
        this.category = category;
        this.gmtPublish = gmtPublish;
        this.coverUrl = coverUrl;
    }

    public XiamiAlbumListItemInfo() {
    }
}
