/*
 * Response wrapper whose itemList Gson fills from a key of the same name; toString joins each
 * RankList's text, each followed by a newline.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

public class RankListList extends XiamiResponse {
	private List<RankList> itemList;
	public List<RankList> getItemList() {
		return itemList;
	}

	public void setItemList(List<RankList> itemList) {
		this.itemList = itemList;
	}
	
	@Override
	public String toString() {
		String ret = "";
		for (RankList r:itemList) {
			ret += r.toString() + "\n";
		}
		return ret;
	}
}
