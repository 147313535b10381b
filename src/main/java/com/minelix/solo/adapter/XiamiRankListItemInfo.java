/*
 * Holds one chart row: type string, update date, song list and cover URL on top of the base name
 * and cover drawable. The song list is stored as given and may be null, which the rank adapter
 * handles by clearing its preview lines; other constructors forward only a title.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

import com.minelix.solo.xiami.data.Song;

import java.util.List;

public class XiamiRankListItemInfo extends CoverListItemInfo {
	public String updateDate;
	public List<Song> songList;
	
	public String coverUrl;
	public String strType;


	public XiamiRankListItemInfo(String name, Drawable coverImage, String strType, String updateDate, List<Song> songList, String coverUrl)
	{
		super(name, coverImage);
		this.strType = strType;
		this.updateDate = updateDate;
		this.songList = songList;
		this.coverUrl = coverUrl;

	}
	public XiamiRankListItemInfo()
	{
		super();
	}
	
	public XiamiRankListItemInfo(int TitleId)
	{
		super(TitleId);
	}
	
	public XiamiRankListItemInfo(String title)
	{
		super(title);
	}

}
