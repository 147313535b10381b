/*
 * One titled group of recommended tags with a logo, filled from response keys that match the field
 * names.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

public class RecommendTagList extends XiamiResponse {
	private String title;
	private String logo;
	private List<RecommendTag> items;
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public List<RecommendTag> getItems() {
		return items;
	}

	public void setItems(List<RecommendTag> items) {
		this.items = items;
	}
	
	/**
	 * Writes a header with title and logo, then each tag on its own line, closed by "]"; items
	 * must be non-null.
	 */
	@Override
	public String toString() {
		String r = "RecommendTagList[" + ","
				+ "title:" + title + ","
				+ "logo:" + logo + "\n";
		for (RecommendTag t:items) {
			r += t + "\n";
		}
		r += "]";
		return r;
	}
}
