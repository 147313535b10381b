/*
 * Stand-in for the online audio service SDK's Category (com.ximalaya.ting.android.opensdk.model.category),
 * written from this project's callers. The service is not available here: no request ever
 * returns content, so this model only carries the fields its callers read.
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
