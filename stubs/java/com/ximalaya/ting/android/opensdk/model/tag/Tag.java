/*
 * Stand-in for the online audio service SDK's Tag (com.ximalaya.ting.android.opensdk.model.tag),
 * written from this project's callers. The service is not available here: no request ever
 * returns content, so this model only carries the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.tag;

public class Tag {
	private String tagName;

	public String getTagName() {
		return tagName;
	}
}
