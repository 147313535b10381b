/*
 * Stand-in for the online audio service SDK's Tag (com.ximalaya.ting.android.opensdk.model.tag),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.tag;

public class Tag {
	private String tagName;

	public String getTagName() {
		return tagName;
	}
}
