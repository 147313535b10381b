/*
 * Gson model of an album summary. @SerializedName maps the API's snake_case keys to the fields,
 * grade matches its key by name, and the getters only read what Gson wrote into the private
 * fields.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 专辑摘要
 */
public class Album implements Serializable {
	@SerializedName("album_name")
	private String albumName;
	@SerializedName("album_id")
	private long albumId;
	@SerializedName("artist_name")
	private String artistName;
	private float grade;
	@SerializedName("album_category")
	private String albumCategory;
	/**
	 * Kept as the int the API sends; Gson leaves 0 when the key is missing.
	 */
	@SerializedName("gmt_publish")
	private int gmtPublish;
	@SerializedName("album_logo")
	private String albumLogo;

	public String getAlbumName() {
		return albumName;
	}

	public long getAlbumId() {
		return albumId;
	}

	public String getArtistName() {
		return artistName;
	}

	public float getGrade() {
		return grade;
	}

	public String getAlbumCategory() {
		return albumCategory;
	}

	public int getGmtPublish() {
		return gmtPublish;
	}

	public String getAlbumLogo() {
		return albumLogo;
	}
}
