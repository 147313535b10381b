/*
 * Stand-in for the online audio service SDK's HotWord (com.ximalaya.ting.android.opensdk.model.word),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.word;

public class HotWord {
	private String searchword;

	public String getSearchword() {
		return searchword;
	}
}
