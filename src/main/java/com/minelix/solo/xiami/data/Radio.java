/*
 * Holds one radio entry parsed by Gson. Annotated fields take snake_case keys such as radio_id and
 * play_count, while desc uses its own name as the key. It is Serializable, so an instance can be
 * written whole with Java serialization. Plain accessors expose each field.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Radio implements Serializable {
	@SerializedName("radio_id")
	private int radioId;

	@SerializedName("radio_logo")
	private String radioLogo;

	@SerializedName("radio_name")
	private String radioName;

	@SerializedName("play_count")
	private int playCount;

	private String desc;

	@SerializedName("category_type")
	private String categoryType;

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getRadioId() {
		return radioId;
	}

	public void setRadioId(int radioId) {
		this.radioId = radioId;
	}

	public String getRadioLogo() {
		return radioLogo;
	}

	public void setRadioLogo(String radioLogo) {
		this.radioLogo = radioLogo;
	}

	public String getRadioName() {
		return radioName;
	}

	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * Leaves out radioLogo; fields are joined by commas and end with a newline.
	 */
	@Override
	public String toString() {
		return "radioId:" + radioId + "," + "playCount:" + playCount + ","
				+ "radioName:" + radioName + "," + "desc:" + desc + ","
				+ "categoryType:" + categoryType
				+ "\n";
	}
}
