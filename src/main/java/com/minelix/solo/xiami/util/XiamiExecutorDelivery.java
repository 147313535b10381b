/*
 * Moves request outcomes onto the handler's thread. postSuccess and postError wrap the outcome in
 * a ResponseDeliveryRunnable, which the Executor posts to the handler. That thread then calls
 * onSuccess or onError on the callback, so the callback never runs on the posting thread.
 */
package com.minelix.solo.xiami.util;

import android.os.Handler;

import com.minelix.solo.xiami.IXiamiDataCallback;

import java.util.concurrent.Executor;

/**
 * 向主线程传递请求线程的结果
 */
public class XiamiExecutorDelivery {
	private final Executor mResponsePoster;

	public XiamiExecutorDelivery(final Handler handler) {
		mResponsePoster = new Executor() {
			@Override
			public void execute(Runnable command) {
				handler.post(command);
			}
		};
	}

	public <T extends XiamiResponse> void postSuccess(IXiamiDataCallback<T> callback, T data) {
		// A success carries only the data, while an error carries a code and a message with null
		// data.
		mResponsePoster.execute(new ResponseDeliveryRunnable<T>(0, 0, null, data, callback));
	}

	public <T extends XiamiResponse> void postError(int code, String message, IXiamiDataCallback<T> callback) {
		mResponsePoster.execute(new ResponseDeliveryRunnable<T>(1, code, message, null, callback));
	}

	private class ResponseDeliveryRunnable<T extends XiamiResponse> implements Runnable {
		private int postCode;
		private int code;
		private String message;
		private T t;
		private IXiamiDataCallback<T> callback;

		//postCode 0：成功，1：错误
		public ResponseDeliveryRunnable(int postCode, int code, String message, T t, IXiamiDataCallback<T> callback) {
			this.postCode = postCode;
			this.code = code;
			this.message = message;
			this.t = t;
			this.callback = callback;
		}

		@Override
		public void run() {
			// With a null callback the outcome is dropped without notice.
			if (callback == null) {
				return;
			}
			// postCode 0 goes to onSuccess, and any other value goes to onError.
			if (postCode == 0) {
				callback.onSuccess(t);
			} else {
				callback.onError(code, message);
			}
		}
	}
}
