/*
 * Carries one artist row with its id and cover URL; the other three constructors pass straight to
 * the matching CoverListItemInfo constructor.
 */
package com.minelix.solo.adapter;

import android.graphics.drawable.Drawable;

public class HifiArtistListItemInfo extends CoverListItemInfo {
	public long id;
	public String coverUrl;
	public HifiArtistListItemInfo(String name, Drawable icon, long id, String coverUrl) {
		super(name, icon);
		this.id = id;
		this.coverUrl = coverUrl;
	}

	public HifiArtistListItemInfo() {
		super();
	}

	public HifiArtistListItemInfo(int total) {
		super(total);
	}
	
	public HifiArtistListItemInfo(String strIndex) {
		super(strIndex);
	}
}
