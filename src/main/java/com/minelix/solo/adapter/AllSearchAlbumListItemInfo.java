/*
 * Holds one row of album search results for AllSearchAlbumListAdapter. The index, name and
 * no-argument constructors set only what CoverListItemInfo sets. Only the full constructor fills
 * the album fields that album rows display: cover URL, source icon, grade and category.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class AllSearchAlbumListItemInfo extends CoverListItemInfo
{
    public long id;
    public int gmtPublish;
    public String coverUrl;
    public int src_type;
    /**
     * A drawable resource id. The adapter shows the icon only when this is greater than zero.
     */
    public int srcImagId;
    public String artistName;
    public Number grade;
    public String category;
    public AllSearchAlbumListItemInfo(int index)
    {
        super(index);
    }
    public AllSearchAlbumListItemInfo(String name)
    {
        super(name);
    }
    public AllSearchAlbumListItemInfo(String name, Drawable drawable, long id,String artistName,Number grade,String category,int gmtPublish,String coverUrl, int srcImagId, int src_type)
    {
        super(name, drawable);
        this.id = id;
        this.artistName = artistName;
        this.grade = grade;
        this.category = category;
        this.gmtPublish = gmtPublish;
        this.coverUrl = coverUrl;
        this.srcImagId = srcImagId;
        this.src_type = src_type;
    }

    public AllSearchAlbumListItemInfo()
    {
        super();
    }
}
