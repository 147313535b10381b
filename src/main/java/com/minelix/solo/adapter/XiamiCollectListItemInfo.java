/*
 * Holds one row of a collection list: id, play count, description, tags, cover URL and user name,
 * plus an avatar drawable behind a SoftReference that the garbage collector may clear under memory
 * pressure. The full constructor stores every value, passes the avatar through setCoverAvatarImage
 * and clears the not-found flag. The other constructors only forward a title or a title resource
 * id to the base.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.List;

public class XiamiCollectListItemInfo extends CoverListItemInfo {
	public long id=0;
	public long playCount=0;
	public String description;
	public List<String> tagArray;
	
	public String coverUrl;
	public String userName;
	
	public SoftReference<Drawable> coverAvatarImage;

	/**
	 * Returns null both when no avatar was ever set and when the soft reference has been cleared.
	 */
	public Drawable getCoverAvatarImage()
	{
		if(coverAvatarImage==null)
		{
			return null;
		}
		
		return coverAvatarImage.get();
	}
	
	/**
	 * A null argument is ignored, so any earlier avatar reference stays in place.
	 */
	public void setCoverAvatarImage(Drawable coverAvatarImage)
	{
		if(coverAvatarImage!=null)
		{
			this.coverAvatarImage =  new SoftReference<Drawable>(coverAvatarImage);
		}
	}

	public String coverAvatarUrl;
	
	public boolean isCoverAvatarNotFound;

	public XiamiCollectListItemInfo(String name, Drawable coverImage, long id, long playCount, String description, List<String> tagArray, String coverUrl, String userName, Drawable coverAvatarImage, String coverAvatarUrl)
	{
		super(name, coverImage);
		this.id = id;
		this.playCount = playCount;
		this.description = description;
		this.tagArray = tagArray;
		this.userName = userName;
		setCoverAvatarImage(coverAvatarImage);
		this.coverAvatarUrl = coverAvatarUrl;
		this.coverUrl = coverUrl;
		this.isCoverAvatarNotFound = false;
	}
	public XiamiCollectListItemInfo()
	{
		super();
	}
	
	public XiamiCollectListItemInfo(int TitleId)
	{
		super(TitleId);
	}
	
	public XiamiCollectListItemInfo(String title)
	{
		super(title);
	}
}
