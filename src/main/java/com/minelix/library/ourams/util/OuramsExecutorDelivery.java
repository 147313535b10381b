/*
 * Moves request results onto the Handler's thread by posting a Runnable that calls the callback
 * there.
 */
package com.minelix.library.ourams.util;

import android.os.Handler;

import com.minelix.library.ourams.IOuramsDataCallback;

/**
 * 把请求线程的结果交给 handler 所在线程（一般是主线程）回调，与 BcsExecutorDelivery 相同
 */
public class OuramsExecutorDelivery {
	private final Handler mHandler;

	public OuramsExecutorDelivery(Handler handler) {
		mHandler = handler;
	}

	public <T> void postSuccess(final IOuramsDataCallback<T> callback, final T t) {
		// The callback is checked for null only when the Runnable runs, so a null callback
		// silently drops the result.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(t);
				}
			}
		});
	}

	public <T> void postError(final int code, final String message, final IOuramsDataCallback<T> callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}
}
