/*
 * Radio detail payload carrying only its song list, which is null when absent.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 电台详情（radio.detail）
 */
public class RadioDetail extends XiamiResponse {
	private List<Song> songs;

	public List<Song> getSongs() {
		return songs;
	}
}
