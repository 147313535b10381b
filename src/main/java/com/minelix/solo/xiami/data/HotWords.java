/*
 * Response model that extends XiamiResponse with two lists Gson fills from the search_words and
 * star_words keys.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotWords extends XiamiResponse {
	@SerializedName("search_words")
	private List<SearchWords> searchWords;

	@SerializedName("star_words")
	private List<StarWords> starWords;

	public List<SearchWords> getSearchWords() {
		return searchWords;
	}

	public void setSearchWords(List<SearchWords> searchWords) {
		this.searchWords = searchWords;
	}

	public List<StarWords> getStarWords() {
		return starWords;
	}

	public void setStarWords(List<StarWords> starWords) {
		this.starWords = starWords;
	}

	/**
	 * Writes each entry on its own line, prefixed with its list's key, search words first; both
	 * lists must be non-null since each is iterated.
	 */
	@Override
	public String toString() {
		String ret = "";
		for (SearchWords s:searchWords) {
			ret += "search_words：" + s + "\n";
		}
		for (StarWords s:starWords) {
			ret += "star_words：" + s + "\n";
		}
		return ret;
	}
}
