/*
 * Gson model of a radio category that maps category_id, category_name and radio_logo onto fields
 * exposed only through getters.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {
	@SerializedName("category_id")
	private int categoryId;
	@SerializedName("category_name")
	private String categoryName;
	@SerializedName("radio_logo")
	private String radioLogo;

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getRadioLogo() {
		return radioLogo;
	}
}
