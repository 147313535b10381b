/*
 * One page of radios; more is true when another page exists, and false when absent.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 电台列表一页（radio.list）
 */
public class RadioList extends XiamiResponse {
	private List<Radio> radios;
	private boolean more;

	public List<Radio> getRadios() {
		return radios;
	}

	public boolean isMore() {
		return more;
	}
}
