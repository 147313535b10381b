/*
 * Album detail payload with its songs and description, filled by Gson through the field names; a
 * missing key leaves null.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 专辑详情（album.detail）
 */
public class AlbumDetail extends XiamiResponse {
	private List<Song> songs;
	private String description;

	public List<Song> getSongs() {
		return songs;
	}

	public String getDescription() {
		return description;
	}
}
