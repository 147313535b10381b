/*
 * Holds one row of the track list: the fields a CONTENT row displays, the play URL and cover URLs,
 * and the total count that a BOTTOM row displays. The row kind and the name are inherited from
 * CoverListItemInfo.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class XiamiTrackListItemInfo extends CoverListItemInfo {
	
    public int id;
	public int duration;
	public String artistName;
    public String playUrl;
    public String strIndex;
    public String coverUrl;
    public String coverUrlBig;
    public String albumName;
    public boolean isAlreadyDownloaded;
    
    public int total;
    
    
	public XiamiTrackListItemInfo(String name, int id, Drawable coverDrawable, int duration,
			String artistName, String playUrl, String onlineAlbumName, String coverUrl, String coverUrlBig) {
		super(name, coverDrawable);
		this.duration = duration;
		this.id = id;
		this.artistName = artistName;
		this.albumName = onlineAlbumName;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
		this.coverUrlBig = coverUrlBig;
	}
	
	public XiamiTrackListItemInfo() {
		super();
	}
	
	public XiamiTrackListItemInfo(String name) {
		super(name);
	}

	/**
	 * Keeps listSize in total, which the adapter later passes to getBottomText for a BOTTOM row.
	 */
	public XiamiTrackListItemInfo(int listSize) {
		super(listSize);
		total = listSize;
	}
}
