/*
 * Row model for CoverListAdapter: the constructor chosen sets the row type, giving a header with
 * no arguments, a footer with a count, an index label, or a named row with a cover. The cover is
 * held only through a soft reference, so getCoverImage can later return null even after a non-null
 * drawable was set.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class CoverListItemInfo extends ComplexListItemInfo
{
    public SoftReference<Drawable> coverImage;//SoftReference能够在内存不足的情况下考虑优先回收
    public String strIndex;
    public int total;
    public boolean isCoverNotFound = false;

    protected String mCoverDetailInfo;

    public CoverListItemInfo()
    {
        super(ListItemType.TOP);
    }

    public CoverListItemInfo(int total)
    {
        super(ListItemType.BOTTOM);
        this.total = total;
    }

    /**
     * The string constructor runs first, then the type is overwritten with INDEX.
     */
    public CoverListItemInfo(String strIndex)
    {
        super(strIndex);
        setType(ListItemType.INDEX);
        this.strIndex = strIndex;
    }

    public CoverListItemInfo(String s, Drawable coverImage)
    {
        super(s);
        setCoverImage(coverImage);
    }

    public Drawable getCoverImage()
    {
        if (coverImage == null)
        {
            return null;
        }
        return coverImage.get();
    }

    /**
     * A null drawable drops the reference entirely, so getCoverImage returns null without
     * dereferencing.
     */
    public void setCoverImage(Drawable coverImage)
    {
        if (coverImage != null)
        {
            this.coverImage = new SoftReference<Drawable>(coverImage);
        }
        else
        {
            this.coverImage = null;
        }
    }

	public String getmCoverDetailInfo() {
		return mCoverDetailInfo;
	}

	public void setmCoverDetailInfo(String mCoverDetailInfo) {
		this.mCoverDetailInfo = mCoverDetailInfo;
	}
}
