/*
 * One page of songs; more is true when another page exists, and false when absent.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 歌曲列表一页（search.songs）
 */
public class SongList extends XiamiResponse {
	private List<Song> songs;
	private boolean more;

	public List<Song> getSongs() {
		return songs;
	}

	public boolean isMore() {
		return more;
	}
}
