/*
 * Stand-in for the online audio service SDK's SearchTrackList (com.ximalaya.ting.android.opensdk.model.track),
 * written from this project's callers. The service is not available here: no request ever
 * returns content, so this model only carries the fields its callers read.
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
