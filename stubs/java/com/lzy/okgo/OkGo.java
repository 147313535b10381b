/*
 * Stand-in for the OkGo 2.x HTTP library (com.lzy.okgo), written from this project's callers
 * (solo.App, solo.api.ApiServer, FirstPageFragment): common headers, retries, a small in-memory
 * cache and GET requests over okhttp3, answered on the main thread.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class OkGo {
	private static OkGo sInstance;
	private static Application sContext;

	private final OkHttpClient mClient = new OkHttpClient();
	private final HttpHeaders mCommonHeaders = new HttpHeaders();
	// cacheKey -> {body, time}
	private final Map<String, Object[]> mCache = new HashMap<String, Object[]>();
	private int mRetryCount = 0;
	private long mCacheTime = -1; // -1: 永不过期
	private String mDebugTag;
	private Level mDebugLevel = Level.OFF;

	public static void init(Application app) {
		sContext = app;
	}

	public static Application getContext() {
		return sContext;
	}

	public static synchronized OkGo getInstance() {
		if (sInstance == null) {
			sInstance = new OkGo();
		}
		return sInstance;
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public OkGo addCommonHeaders(HttpHeaders headers) {
		mCommonHeaders.putAll(headers);
		return this;
	}

	/**
	 * Here the level matters only as OFF or not: log() writes every message with Log.d under the
	 * tag, unlike the library, which logs requests at the given level.
	 */
	public OkGo debug(String tag, Level level, boolean enable) {
		mDebugTag = enable ? tag : null;
		mDebugLevel = level;
		return this;
	}

	public OkGo setRetryCount(int retryCount) {
		mRetryCount = Math.max(0, retryCount);
		return this;
	}

	public OkGo setCacheTime(long cacheTime) {
		mCacheTime = cacheTime;
		return this;
	}

	public OkHttpClient getOkHttpClient() {
		return mClient;
	}

	public HttpHeaders getCommonHeaders() {
		return mCommonHeaders;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	/** 回调送到主线程 */
	public Handler getDelivery() {
		return new Handler(Looper.getMainLooper());
	}

	/** 取未过期的缓存，没有则返回 null */
	public synchronized String getCache(String key) {
		Object[] entry = mCache.get(key);
		if (entry == null) {
			return null;
		}
		if (mCacheTime >= 0 && System.currentTimeMillis() - (Long) entry[1] > mCacheTime) {
			mCache.remove(key);
			return null;
		}
		return (String) entry[0];
	}

	public synchronized void putCache(String key, String body) {
		mCache.put(key, new Object[]{body, System.currentTimeMillis()});
	}

	public void log(String msg) {
		if (mDebugTag != null && mDebugLevel != Level.OFF) {
			Log.d(mDebugTag, msg);
		}
	}
}
