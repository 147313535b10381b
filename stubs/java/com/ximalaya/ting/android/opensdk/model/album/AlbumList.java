/*
 * Stand-in for the online audio service SDK's AlbumList (com.ximalaya.ting.android.opensdk.model.album),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import java.util.List;

public class AlbumList extends XimalayaResponse {
	private List<Album> albums;
	private int totalPage;
	private int currentPage;
	private int totalCount;

	public List<Album> getAlbums() {
		return albums;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
