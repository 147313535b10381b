package com.minelix.library.ourams.data;

/**
 * 服务器的通用应答，result 为 "ok" 表示成功
 */
public class Result {
	private String result;

	public String getResult() {
		return result;
	}
}
