/*
 * Gson model of a song summary; keys map by @SerializedName, and length maps by its field name.
 * Only albumName has a setter, so a caller can fill it in after parsing.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 歌曲摘要
 */
public class Song implements Serializable {
	@SerializedName("song_id")
	private int songId;
	@SerializedName("song_name")
	private String songName;
	@SerializedName("artist_name")
	private String artistName;
	@SerializedName("album_name")
	private String albumName;
	@SerializedName("album_logo")
	private String albumLogo;
	/**
	 * Kept in whatever unit the API sends; nothing here converts it.
	 */
	private long length;

	public int getSongId() {
		return songId;
	}

	public String getSongName() {
		return songName;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumLogo() {
		return albumLogo;
	}

	public long getLength() {
		return length;
	}
}
