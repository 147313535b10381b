/*
 * Stand-in for the online audio service SDK's RadioList (com.ximalaya.ting.android.opensdk.model.live.radio),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import java.util.List;

public class RadioList extends XimalayaResponse {
	private List<Radio> radios;
	private int totalPage;
	private int currentPage;
	private int totalCount;

	public List<Radio> getRadios() {
		return radios;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
