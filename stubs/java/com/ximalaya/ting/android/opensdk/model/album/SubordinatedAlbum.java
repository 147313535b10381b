/*
 * Stand-in for the online audio service SDK's SubordinatedAlbum (com.ximalaya.ting.android.opensdk.model.album),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
	private String albumTitle;

	public String getAlbumTitle() {
		return albumTitle;
	}
}
