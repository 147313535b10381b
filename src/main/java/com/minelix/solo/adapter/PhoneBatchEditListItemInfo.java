/*
 * Row data for PhoneBatchEditListAdapter. The four-string form holds a track's title, artist,
 * album and url, which the adapter displays and turns into TrackFileInfo. The no-arg, int and
 * single-string forms make TOP, BOTTOM (with total) and INDEX rows.
 */
package com.minelix.solo.adapter;

public class PhoneBatchEditListItemInfo extends ComplexListItemInfo
{
	public String artist;
	public String album;
	public String url;

	public int total;
	public String strIndex;
	
	public PhoneBatchEditListItemInfo(String name, String artist, String album, String url)
	{
		super(name);
		this.artist = artist;
		this.album = album;
		this.url = url;
	}
	
	public PhoneBatchEditListItemInfo()
	{
		super(ListItemType.TOP);		
	}

	public PhoneBatchEditListItemInfo(int total)
	{
		super(ListItemType.BOTTOM);
		this.total = total;
	}

	public PhoneBatchEditListItemInfo(String str)
	{
		super(str);
		// Runs after super(str), so the row is INDEX whatever type the name constructor set.
		setType(ListItemType.INDEX);
		this.strIndex = str;
	}
}
