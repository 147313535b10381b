/*
 * Holds one row of the cover list: the id, intro, cover URL, play count and included track count
 * that CONTENT rows display. The name and row kind are inherited from CoverListItemInfo.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class XmCoverListItemInfo extends CoverListItemInfo {

    public long id;
    public String intro;
    public String coverUrl;
    public long playCount;
    public long includeTrackCount;
    
	public XmCoverListItemInfo(String name, Drawable coverDrawable,
			long id, long playCount, String intro, long includeTrackCount, String coverUrl) {
		super(name, coverDrawable);
		this.id = id;
		this.playCount = playCount;
		this.intro = intro;
		this.includeTrackCount = includeTrackCount;
		this.coverUrl = coverUrl;
	}
	
	public XmCoverListItemInfo() {
		super();
	}
	
	public XmCoverListItemInfo(String name) {
		super(name);
	}

	public XmCoverListItemInfo(int listSize) {
		super(listSize);
	}
}
