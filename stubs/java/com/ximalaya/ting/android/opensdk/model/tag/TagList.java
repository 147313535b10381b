/*
 * Stand-in for the online audio service SDK's TagList (com.ximalaya.ting.android.opensdk.model.tag),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.tag;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import java.util.List;

public class TagList extends XimalayaResponse {
	private List<Tag> tagList;

	public List<Tag> getTagList() {
		return tagList;
	}
}
