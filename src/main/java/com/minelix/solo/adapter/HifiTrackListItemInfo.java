/*
 * Data for one row of the track list. Track fields fill CONTENT rows, coverUrlBig and the detail
 * text feed the header, total feeds the BOTTOM label, and isChecked marks a row in multi-select.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class HifiTrackListItemInfo  extends CoverListItemInfo {
	public long duration;
	public long id;
	public String artistName;
	public String playUrl;
	public String albumName;
	public String coverUrl;
	public String coverUrlBig;

	public String strIndex;
	public int total;

	public boolean isHifi;

	/**
	 * If any item has this set, the adapter enables the header's play, add, love and download
	 * buttons.
	 */
	public boolean isChecked;

	public boolean isAlreadyDownloaded;
	@SuppressWarnings("deprecation")
	public HifiTrackListItemInfo(String name, long id,
			Drawable coverDrawable, long duration, String artistName,
			String playUrl, String albumName,  String coverUrl, String coverUrlBig) {
		super(name, coverDrawable);
		this.duration = duration;
		this.id = id;
		this.artistName = artistName;
		this.albumName = albumName;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
		this.coverUrlBig = coverUrlBig;

	}
	/**
	 * Same as the constructor above, but also sets the initial checked state.
	 */
	public HifiTrackListItemInfo(String name, long id,
			Drawable coverDrawable, long duration, String artistName,
			String playUrl, String albumName,  String coverUrl,String coverUrlBig,boolean isChecked) {
		super(name, coverDrawable);
		this.duration = duration;
		this.id = id;
		this.artistName = artistName;
		this.albumName = albumName;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
		this.coverUrlBig = coverUrlBig;
		this.isChecked = isChecked;

	}
	public HifiTrackListItemInfo() {
		super();
	}
	public HifiTrackListItemInfo(String string) {
		super(string);
	}

	/**
	 * total is kept here as well, because the adapter reads it when building the BOTTOM row.
	 */
	public HifiTrackListItemInfo(int total) {
		super(total);
		this.total = total;
	}
}
