/*
 * Holds one row of artist search results for AllSearchArtistListAdapter. Only the full constructor
 * fills the artist fields. The other constructors set only what CoverListItemInfo sets.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class AllSearchArtistListItemInfo extends CoverListItemInfo
{
    public long id;
    /**
     * The adapter shows this as a fan count for Xiami results and as a song count for phone
     * results.
     */
    public long countLikes;
    public String coverUrl;
    public int srcImagId;
    /**
     * Shown in parentheses after the name, but only for Xiami results.
     */
    public String englishName;
    public int src_type;
    public AllSearchArtistListItemInfo(int index)
    {
        super(index);
    }
    public AllSearchArtistListItemInfo(String name)
    {
        super(name);
    }
    public AllSearchArtistListItemInfo(String name, Drawable drawable, long id,long countLikes,String englishName,String coverUrl,int srcImagId, int src_type)
    {
        super(name, drawable);
        this.id = id;
        this.countLikes = countLikes;
        this.englishName = englishName;
        this.coverUrl = coverUrl;
        this.src_type = src_type;
        this.srcImagId = srcImagId;
    }

    public AllSearchArtistListItemInfo()
    {
        super();
    }
}
