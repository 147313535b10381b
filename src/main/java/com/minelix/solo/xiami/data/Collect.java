/*
 * Gson model of a collect summary. Most keys map through @SerializedName, while description and
 * user_name match by field name, so renaming those two fields changes which key they read.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 精选集摘要
 */
public class Collect implements Serializable {
	@SerializedName("list_id")
	private long listId;
	@SerializedName("collect_name")
	private String collectName;
	@SerializedName("collect_logo")
	private String collectLogo;
	@SerializedName("play_count")
	private long playCount;
	private String description;
	@SerializedName("tag_array")
	private List<String> tagArray;
	/**
	 * Named exactly like its JSON key so Gson matches it without an annotation.
	 */
	private String user_name;
	@SerializedName("author_avatar")
	private String authorAvatar;

	public long getListId() {
		return listId;
	}

	public String getCollectName() {
		return collectName;
	}

	public String getCollectLogo() {
		return collectLogo;
	}

	public long getPlayCount() {
		return playCount;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getTagArray() {
		return tagArray;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}
}
