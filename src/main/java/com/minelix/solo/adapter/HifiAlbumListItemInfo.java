/*
 * Carries one album row: the full constructor fills the album's name, icon, ids, artist and cover
 * URLs, and the other three constructors each pass straight to the matching CoverListItemInfo
 * constructor, with no album fields of their own.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class HifiAlbumListItemInfo extends CoverListItemInfo {
	public long id;
	public String artistName;
	public long kwid;
	public String cnName;
	/**
	 * Small cover URL; HifiAlbumListAdapter loads this one into album rows.
	 */
	public String coverUrl;
	public String coverUrlBig;

	public HifiAlbumListItemInfo(String name, Drawable icon, long id, String artistName, long kwid, String cnName, String coverUrl, String coverUrlBig) {
		super(name, icon);
		this.id = id;
		this.artistName = artistName;
		this.kwid = kwid;
		this.cnName = cnName;
		this.coverUrl = coverUrl;
		this.coverUrlBig = coverUrlBig;
	}

	public HifiAlbumListItemInfo() {
		super();
	}

	public HifiAlbumListItemInfo(int total) {
		super(total);
	}
	
	public HifiAlbumListItemInfo(String strIndex) {
		super(strIndex);
	}
}
