/*
 * Holds one artist row's data for XiamiArtistListAdapter on top of the name, type and total it
 * inherits. The String and int constructors pass straight to CoverListItemInfo.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class XiamiArtistListItemInfo extends CoverListItemInfo {
    public long id; // xiami artist id
    public String englishName;

    public long countLikes;
    public long recommends;
    public String coverUrl;

    public XiamiArtistListItemInfo(String text) {
        super(text);
    }
    public XiamiArtistListItemInfo(int total) {
        super(total);
    }

    /**
     * countLikes comes before englishName in the parameters, the reverse of the field order.
     */
    public XiamiArtistListItemInfo(String name, Drawable imageDrawable, long id,
                                   long countLikes,
                                   String englishName,
                                   long recommends, String coverUrl
    ) {
        super(name, imageDrawable);
        this.id = id;
        this.englishName = englishName;
        this.countLikes = countLikes;
        this.recommends = recommends;
        this.coverUrl = coverUrl;
    }

    public XiamiArtistListItemInfo() {
    }
}
