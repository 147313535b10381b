/*
 * Stand-in for OkGo 2.x's GET request builder, written from this project's callers
 * (solo.api.ApiServer): tag, cache key and mode, query parameters, then execute() runs the request
 * on okhttp3's threads, retries failures OkGo.setRetryCount times, and answers the StringCallback
 * on the main thread.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {
	private final String mUrl;
	private Object mTag;
	private String mCacheKey;
	private CacheMode mCacheMode = CacheMode.NO_CACHE;
	private final HttpParams mParams = new HttpParams();

	public GetRequest(String url) {
		mUrl = url;
	}

	public GetRequest tag(Object tag) {
		mTag = tag;
		return this;
	}

	public GetRequest cacheKey(String cacheKey) {
		mCacheKey = cacheKey;
		return this;
	}

	public GetRequest cacheMode(CacheMode cacheMode) {
		mCacheMode = cacheMode;
		return this;
	}

	public GetRequest params(HttpParams params) {
		mParams.putAll(params);
		return this;
	}

	public void execute(final StringCallback callback) {
		final OkGo okGo = OkGo.getInstance();
		HttpUrl url = HttpUrl.parse(mUrl);
		if (url == null) {
			deliverError(okGo, callback, null, null, new IOException("bad url: " + mUrl));
			return;
		}
		HttpUrl.Builder urlBuilder = url.newBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			urlBuilder.addQueryParameter(e.getKey(), e.getValue());
		}
		Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(mTag);
		for (Map.Entry<String, String> e : okGo.getCommonHeaders().entrySet()) {
			builder.header(e.getKey(), e.getValue());
		}
		final Call call = okGo.getOkHttpClient().newCall(builder.build());
		// Without a cacheKey, the cache key is the bare URL without its query parameters, so
		// requests to one URL with different params share an entry; OkGo instead builds the
		// default key from the URL and its parameters.
		final String key = mCacheKey != null ? mCacheKey : mUrl;

		if (mCacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
			final String cached = okGo.getCache(key);
			if (cached != null) {
				okGo.log("cache hit " + key);
				okGo.getDelivery().post(new Runnable() {
					@Override
					public void run() {
						callback.onCacheSuccess(cached, call);
					}
				});
				return;
			}
		}

		final boolean store = mCacheMode != CacheMode.NO_CACHE;
		okGo.log("GET " + call.request().url());
		call.enqueue(new Callback() {
			int mRetries = okGo.getRetryCount();

			@Override
			public void onFailure(Call c, IOException e) {
				if (mRetries-- > 0 && !c.isCanceled()) {
					c.clone().enqueue(this);
					return;
				}
				deliverError(okGo, callback, c, null, e);
			}

			@Override
			public void onResponse(final Call c, final Response response) {
				try {
					if (!response.isSuccessful()) {
						deliverError(okGo, callback, c, response,
								new IOException("HTTP " + response.code()));
						return;
					}
					final String body = response.body().string();
					if (store) {
						okGo.putCache(key, body);
					}
					okGo.log("GET " + c.request().url() + " -> " + response.code());
					okGo.getDelivery().post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(body, c, response);
						}
					});
				} catch (IOException e) {
					deliverError(okGo, callback, c, response, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private static void deliverError(OkGo okGo, final StringCallback callback, final Call call,
			final Response response, final Exception e) {
		okGo.log("error " + e);
		okGo.getDelivery().post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, response, e);
			}
		});
	}
}
