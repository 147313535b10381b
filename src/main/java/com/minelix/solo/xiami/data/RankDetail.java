/*
 * Rank detail payload with its songs and the cont text; a missing key leaves null.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 榜单详情（rank.detail），cont为说明
 */
public class RankDetail extends XiamiResponse {
	private List<Song> songs;
	private String cont;

	public List<Song> getSongs() {
		return songs;
	}

	public String getCont() {
		return cont;
	}
}
