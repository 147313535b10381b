// Stand-in for the online music service SDK's reply (not obtainable): written from its callers in
// this project; ApiService parses each reply of the service's replacement (standin.web.XiamiServer)
// into it.
package com.selvanix.core.api;

/**
 * 接口的通用应答（Gson 解析）：state 为 0 表示成功
 */
public class ApiResponse {
	private int state;
	private String message;

	public boolean isSuccess() {
		return state == 0;
	}

	public String getMessage() {
		return message;
	}

	public int getState() {
		return state;
	}

	public static ApiResponse getFailedResponse(String message) {
		ApiResponse response = new ApiResponse();
		response.state = -1;
		response.message = message;
		return response;
	}

	public static ApiResponse getFailedResponse(Exception e) {
		return getFailedResponse(String.valueOf(e));
	}
}
