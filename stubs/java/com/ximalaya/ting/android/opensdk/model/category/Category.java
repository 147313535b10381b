/*
 * Stand-in for the online audio service SDK's Category (com.ximalaya.ting.android.opensdk.model.category),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.category;

public class Category {
	private long id;
	private String categoryName;
	private String coverUrlMiddle;

	public long getId() {
		return id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}
}
