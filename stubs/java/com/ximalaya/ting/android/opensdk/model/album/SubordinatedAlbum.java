/*
 * Stand-in for the online audio service SDK's SubordinatedAlbum (com.ximalaya.ting.android.opensdk.model.album),
 * written from this project's callers. The service is not available here: no request ever
 * returns content, so this model only carries the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
	private String albumTitle;

	public String getAlbumTitle() {
		return albumTitle;
	}
}
