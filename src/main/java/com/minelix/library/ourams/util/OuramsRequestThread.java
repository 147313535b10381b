/*
 * Runs one signed HTTP request on its own thread. It checks the static device number and key,
 * builds an OuramsHttpUtil whose JSON hook forwards to onProcessJsonString, and generates the
 * signed URL. It then performs a GET or POST and maps the returned error enum to onFailure codes.
 * A static lock makes requests from all instances run one at a time, and both subclass callbacks
 * run on this worker thread.
 */
package com.minelix.library.ourams.util;

import com.minelix.library.basis.Log;
import com.minelix.library.network.HttpUtilBase;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 在自己的线程里发一次带签名的 HTTP 请求，应答文本交给 onProcessJsonString；
 * 失败时 onFailure 给出错误码（10/11 设备号或秘钥未设，1001-1008 同 HifiRequestThread）。
 * 回调都在本线程执行。
 */
public abstract class OuramsRequestThread extends Thread {
	private static final String TAG = "OuramsRequestThread";
	protected String mUrlBase;
	protected HashMap<String, Object> mQuery;
	protected boolean mIsHttpPost;
	protected HashMap<String, Object> mHttpHead;
	protected HashMap<String, Object> mHttpBody;

	// 请求一个接一个发
	private static Lock mLock = new ReentrantLock();

	public OuramsRequestThread(String urlBase, HashMap<String, Object> query, boolean isHttpPost,
			HashMap<String, Object> httpHead, HashMap<String, Object> httpBody) {
		mUrlBase = urlBase;
		mQuery = query;
		mIsHttpPost = isHttpPost;
		mHttpHead = httpHead;
		mHttpBody = httpBody;
	}

	@Override
	public void run() {
		// These checks run before the lock is taken, so a missing setting fails at once with code
		// 10 or 11 instead of waiting behind other requests.
		if (OuramsHttpUtil.mDeviceNo == null) {
			onFailure(10, "设备号未设置");
			return;
		}
		if (OuramsHttpUtil.mSecretKey == null) {
			onFailure(11, "秘钥未设置");
			return;
		}
		mLock.lock();
		try {
			OuramsHttpUtil httpUtil = new OuramsHttpUtil() {
				@Override
				protected boolean processJsonString(String json) {
					onProcessJsonString(json);
					// Always returns true, so judging whether the response is usable is left to
					// onProcessJsonString.
					return true;
				}
			};
			httpUtil.setUrlBase(mUrlBase);
			httpUtil.setQuery(mQuery);
			httpUtil.setHttpHead(mHttpHead);
			httpUtil.setHttpBody(mHttpBody);
			String finallyUrl;
			try {
				finallyUrl = httpUtil.generatorUrl();
			} catch (Exception e) {
				Log.e(TAG, "cannot generate url: " + e);
				// Any failure in generatorUrl maps to 1008, including a null base URL or a
				// reserved key in the query.
				onFailure(1008, "访问网址生成错误");
				return;
			}
			httpUtil.setFinallyUrl(finallyUrl);
			HttpUtilBase.ERROR ret = mIsHttpPost ? httpUtil.post() : httpUtil.get();
			switch (ret) {
				// none means success and adds no further callback; subclasses receive the response
				// only through onProcessJsonString.
				case none:
					break;
				case ERROR_UrlNull:
					onFailure(1001, "地址为空");
					break;
				case ERROR_UnknownHost:
					onFailure(1002, "未知主机");
					break;
				case ERROR_WebFileNotExist:
					onFailure(1003, "网页不存在");
					break;
				case ERROR_Json:
					onFailure(1004, "JSON格式错误");
					break;
				case ERROR_Other:
					onFailure(1005, "其他错误");
					break;
				case ERROR_lengthError:
					onFailure(1006, "长度为0");
					break;
				default:
					onFailure(1007, "未知错误");
			}
		} catch (Exception e) {
			// 如应答不是预期的 JSON，Gson 在 onProcessJsonString 中抛出
			Log.e(TAG, "request failed: " + e);
			// Unexpected exceptions report the same 1005 as ERROR_Other, so callers cannot tell
			// the two apart by code.
			onFailure(1005, "其他错误");
		} finally {
			// Unlocking in finally releases the lock on every path once it is held, including the
			// early return for 1008, so a failed request does not block later ones.
			mLock.unlock();
		}
	}

	public abstract void onProcessJsonString(String json);

	public abstract void onFailure(int errorCode, String errorString);
}
