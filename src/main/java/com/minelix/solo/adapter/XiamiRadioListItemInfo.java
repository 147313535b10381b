/*
 * Holds one radio list row: id, play count and cover URL on top of the base name and cover
 * drawable; the other constructors only forward a title to the base.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class XiamiRadioListItemInfo extends CoverListItemInfo {
	public long id=0;
	public long playCount=0;
	
	public String coverUrl;


	public XiamiRadioListItemInfo(String name, Drawable coverImage, long id, long playCount, String coverUrl)
	{
		super(name, coverImage);
		this.id = id;
		this.playCount = playCount;
		this.coverUrl = coverUrl;

	}
	public XiamiRadioListItemInfo()
	{
		super();
	}
	
	public XiamiRadioListItemInfo(int TitleId)
	{
		super(TitleId);
	}
	
	public XiamiRadioListItemInfo(String title)
	{
		super(title);
	}
}
