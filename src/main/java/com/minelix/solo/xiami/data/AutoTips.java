/*
 * Search suggestions. object_list keeps the API key as its field name so Gson fills it without an
 * annotation, and each entry carries one tip string.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索补完（search.auto-tips）
 */
public class AutoTips extends XiamiResponse {
	private List<ObjectListBean> object_list;

	public List<ObjectListBean> getObject_list() {
		return object_list;
	}

	public static class ObjectListBean implements Serializable {
		private String tip;

		public String getTip() {
			return tip;
		}
	}
}
