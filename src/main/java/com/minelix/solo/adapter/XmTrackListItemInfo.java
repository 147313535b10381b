/*
 * Carries one track row's data for XmTrackListAdapter: network fields for playback and covers, the
 * counts and age shown in CONTENT rows, and the isChecked flag used in multi-select. The name,
 * cover drawable and row kind are handed to CoverListItemInfo.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class XmTrackListItemInfo extends CoverListItemInfo {
	public String playUrl;
	public String coverUrl;
	public String coverUrlBig;
	public int duration;
	public int playCount;
	public int commentCount;
	/**
	 * The adapter subtracts this from System.currentTimeMillis() to print the row's age.
	 */
	public long updateAt;		//单位：ms
	public long netSongId;
	public boolean isAlreadyDownloaded;
	/**
	 * Multi-select state. The adapter scans every item for it to enable the TOP row's action
	 * buttons. It stays false unless the eleven-argument constructor sets it.
	 */
	public boolean isChecked;
	public XmTrackListItemInfo(String name, int duration, int playCount,
			int commentCount, String playUrl, String coverUrl, long updateAt,
			Drawable cover, long netSongId, String coverUrlBig) {
		super(name, cover);

		this.duration = duration;
		this.playCount = playCount;
		this.commentCount = commentCount;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
		this.updateAt = updateAt;
		this.netSongId = netSongId;
		this.coverUrlBig = coverUrlBig;
	}
	public XmTrackListItemInfo(String name, int duration, int playCount,
			int commentCount, String playUrl, String coverUrl, long updateAt,
			Drawable cover, long netSongId, String coverUrlBig,boolean isChecked) {
		super(name, cover);

		this.duration = duration;
		this.playCount = playCount;
		this.commentCount = commentCount;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
		this.updateAt = updateAt;
		this.netSongId = netSongId;
		this.coverUrlBig = coverUrlBig;
		this.isChecked = isChecked;
	}

	public XmTrackListItemInfo() {
		super();
	}

	/**
	 * Builds a row that has only a kind code and leaves every track field at its default.
	 */
	public XmTrackListItemInfo(int type) {
		super(type);
	}

	public XmTrackListItemInfo(String name) {
		super(name);
	}

}
