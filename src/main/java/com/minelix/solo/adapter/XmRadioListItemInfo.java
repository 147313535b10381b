/*
 * Holds one radio list entry: a play count, intro text, cover and play URLs, a song id and a
 * schedule id, with name and drawable passed to CoverListItemInfo; only the full constructor sets
 * these extra fields.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class XmRadioListItemInfo extends CoverListItemInfo
{
	public long program_schedule_id;
	public long playCount;
	public String intro;
	public String coverUrl;
	public String playUrl;
	public long netSongId;
	
	public XmRadioListItemInfo() 
	{
		super();
	}
	
	public XmRadioListItemInfo(int id)
	{
		super(id);
	}

	public XmRadioListItemInfo(String name)
	{
		super(name);
	}

	public XmRadioListItemInfo(String name, Drawable drawableing , long count, String in, String urlCover,
			String urlPlay, long songid, long pSchedule_id) 
	{
		super(name, drawableing);
		playCount = count;
		intro = in;
		coverUrl = urlCover;
		playUrl =urlPlay;
		netSongId = songid;
		program_schedule_id = pSchedule_id;
	}
}
