/*
 * Carries the data for one row of the cover list. It adds a cover URL, id, intro, track count and
 * play count text to the name and type inherited from CoverListItemInfo.
 */
package com.minelix.solo.idaddy.adapter;

import android.graphics.drawable.Drawable;

import com.minelix.solo.adapter.CoverListItemInfo;

/**
 * 列表项信息
 */
public class IdaddyCoverListItemInfo extends CoverListItemInfo {

	public String coverUrl;

	public long id;
	public String intro;
	public long includeTrackCount;
	public String playCount;

	
	/**
	 * Only this constructor sets the fields declared here, and its arguments come in a different
	 * order from the fields. The other constructors leave the strings null and the numbers 0.
	 */
	public IdaddyCoverListItemInfo(String name, Drawable icon,long id,String playCount,String intro ,long includeTrackCount,
	                               String coverurl) {
		super(name, icon);
		this.id = id;
		this.playCount = playCount;
		this.intro = intro;
		this.includeTrackCount = includeTrackCount;
		this.coverUrl = coverurl;
	}

	
	public IdaddyCoverListItemInfo() {
		super();
	}

    public IdaddyCoverListItemInfo(String name) {
        super(name);
    }

	public IdaddyCoverListItemInfo(int total) {
		super(total);
	}
	
}
