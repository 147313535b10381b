/*
 * Collect detail payload holding its songs and description; Gson leaves either null when the key
 * is absent.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 精选集详情（collect.detail）
 */
public class CollectDetail extends XiamiResponse {
	private List<Song> songs;
	private String description;

	public List<Song> getSongs() {
		return songs;
	}

	public String getDescription() {
		return description;
	}
}
