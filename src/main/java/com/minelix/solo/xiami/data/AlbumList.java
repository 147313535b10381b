/*
 * One page of albums; more is true when another page exists, and false when the key is absent.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 专辑列表一页（artist.albums、search.albums）
 */
public class AlbumList extends XiamiResponse {
	private List<Album> albums;
	private boolean more;

	public List<Album> getAlbums() {
		return albums;
	}

	public boolean isMore() {
		return more;
	}
}
