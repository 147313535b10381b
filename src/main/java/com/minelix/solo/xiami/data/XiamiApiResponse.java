/*
 * Outer envelope: data stays a raw JsonElement, so it can be parsed into the expected type after
 * state is checked.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.JsonElement;

/**
 * 接口返回的外层：state为0表示正常，data为具体数据
 */
public class XiamiApiResponse {
	private int state;
	private String message;
	private JsonElement data;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public JsonElement getData() {
		return data;
	}
}
