/*
 * Stand-in for the online audio service SDK's SearchTrackList (com.ximalaya.ting.android.opensdk.model.track),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import java.util.List;

public class SearchTrackList extends XimalayaResponse {
	private List<Track> tracks;
	private int totalPage;
	private int totalCount;
	private String tagName;

	public List<Track> getTracks() {
		return tracks;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public String getTagName() {
		return tagName;
	}
}
