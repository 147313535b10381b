/*
 * Stand-in for OkGo 2.x's StringCallback (com.lzy.okgo.callback), written from this project's
 * callers: the response body as a String, each method called on the main thread.
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

	public abstract void onSuccess(String s, Call call, Response response);

	/** 缓存命中时回调 */
	public void onCacheSuccess(String s, Call call) {
	}

	/** 网络失败或响应码不是 2xx 时回调，response 可能为 null */
	public void onError(Call call, Response response, Exception e) {
	}
}
