/*
 * Combined search response with four lists, for songs, albums, artists and collects. Each list
 * sits next to an int count that Gson reads from its own *_count key, not from the list.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;
import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 综合搜索（search.all）
 */
public class SearchAll extends XiamiResponse {
	private List<Song> songs;
	/**
	 * Each count defaults to 0 when its key is absent.
	 */
	@SerializedName("song_count")
	private int songCount;
	private List<Album> albums;
	@SerializedName("album_count")
	private int albumCount;
	private List<Artist> artists;
	@SerializedName("artist_count")
	private int artistCount;
	private List<Collect> collects;
	@SerializedName("collect_count")
	private int collectCount;

	public List<Song> getSongs() {
		return songs;
	}

	public int getSongCount() {
		return songCount;
	}

	public List<Album> getAlbums() {
		return albums;
	}

	public int getAlbumCount() {
		return albumCount;
	}

	public List<Artist> getArtists() {
		return artists;
	}

	public int getArtistCount() {
		return artistCount;
	}

	public List<Collect> getCollects() {
		return collects;
	}

	public int getCollectCount() {
		return collectCount;
	}
}
