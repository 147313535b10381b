/*
 * One page of collects; more is true when another page exists, and false when it is absent.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 精选集列表一页（collect.recommend、search.collects）
 */
public class CollectList extends XiamiResponse {
	private List<Collect> collects;
	private boolean more;

	public List<Collect> getCollects() {
		return collects;
	}

	public boolean isMore() {
		return more;
	}
}
