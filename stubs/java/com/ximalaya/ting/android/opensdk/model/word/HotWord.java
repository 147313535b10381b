/*
 * Stand-in for the online audio service SDK's HotWord (com.ximalaya.ting.android.opensdk.model.word),
 * written from this project's callers. The service is not available here: no request ever
 * returns content, so this model only carries the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.word;

public class HotWord {
	private String searchword;

	public String getSearchword() {
		return searchword;
	}
}
