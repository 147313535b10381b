/*
 * Top-level response holding RecommendTagList groups from the "list" key; toString nests each
 * group's own text inside brackets, one per line.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

public class RecommendTagListList extends XiamiResponse {
	private List<RecommendTagList> list;
	public List<RecommendTagList> getList() {
		return list;
	}

	public void setList(List<RecommendTagList> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		String r = "";
		r += "RecommendTagListList[" + "\n";
		for (RecommendTagList t:list) {
			r += t + "\n";
		}
		r += "]";
		return r;
	}
}
