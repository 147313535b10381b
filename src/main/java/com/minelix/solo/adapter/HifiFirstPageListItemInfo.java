/*
 * Album row that also carries an extra payload of any type, which callers must cast; apart from
 * the full constructor, each constructor passes straight to HifiAlbumListItemInfo, leaving extra
 * null.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class HifiFirstPageListItemInfo extends HifiAlbumListItemInfo {
	public Object extra;

	public HifiFirstPageListItemInfo(String name, Drawable icon, long id, String artistName, long kwid, String cnName, String coverUrl, String coverUrlBig, Object extra) {
		super(name, icon, id, artistName, kwid, cnName, coverUrl, coverUrlBig);
		this.extra = extra;
	}

	public HifiFirstPageListItemInfo() {
		super();
	}

	public HifiFirstPageListItemInfo(int total) {
		super(total);
	}
	
	public HifiFirstPageListItemInfo(String strIndex) {
		super(strIndex);
	}
}
