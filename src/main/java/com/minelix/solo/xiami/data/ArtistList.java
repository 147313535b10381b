/*
 * One page of artists with the overall total; Gson leaves total 0 and more false when those keys
 * are absent.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 艺人列表一页（artist.wordbook、search.artists）
 */
public class ArtistList extends XiamiResponse {
	private List<Artist> artists;
	private int total;
	private boolean more;

	public List<Artist> getArtists() {
		return artists;
	}

	public int getTotal() {
		return total;
	}

	public boolean isMore() {
		return more;
	}
}
