/*
 * Row data for PhoneCoverListAdapter, extending CoverListItemInfo with a numeric id, the subCounts
 * figure shown on CONTENT rows, a cover-not-found flag and oriName. The name, drawable, id and
 * count constructor fills id and subCounts. The int and single-string forms pass straight to
 * CoverListItemInfo, and the no-arg form sets nothing itself.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class PhoneCoverListItemInfo extends CoverListItemInfo
{
	
	public int subCounts;
	public long id;
	public boolean isCoverNotFound;
	public String oriName;
	public PhoneCoverListItemInfo(String name, Drawable drawable,long id, int subCounts)
	{
		super(name,drawable);
		this.id = id;
		this.subCounts = subCounts;
	}

	public PhoneCoverListItemInfo(int total)
	{
		super(total);
	}

	public PhoneCoverListItemInfo(String str)
	{
		super(str);
	}

	public PhoneCoverListItemInfo()
	{
		
	}
}
