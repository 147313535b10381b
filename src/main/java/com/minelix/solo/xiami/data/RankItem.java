/*
 * One chart: its title, type, logo and the songs listed under it. updateDate is kept as the string
 * the API sends, since nothing here parses it.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 一个榜单
 */
public class RankItem implements Serializable {
	private String title;
	private String type;
	@SerializedName("update_date")
	private String updateDate;
	private String logo;
	private List<Song> songs;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getLogo() {
		return logo;
	}

	public List<Song> getSongs() {
		return songs;
	}
}
