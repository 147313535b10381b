/*
 * Stand-in for the online audio service SDK's HotWordList (com.ximalaya.ting.android.opensdk.model.word),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.word;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import java.util.List;

public class HotWordList extends XimalayaResponse {
	private List<HotWord> hotWordList;

	public List<HotWord> getHotWordList() {
		return hotWordList;
	}
}
