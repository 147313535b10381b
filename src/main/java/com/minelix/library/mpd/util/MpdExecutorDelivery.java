package com.minelix.library.mpd.util;

import android.os.Handler;

import com.minelix.library.mpd.IMpdDataCallback;

import java.util.concurrent.Executor;

public class MpdExecutorDelivery {
	/** Used for posting responses to the handler's thread. */
	private final Executor mResponsePoster;

	/**
	 * Every callback runs on the handler's thread, in the order it was posted, so postSuccess and
	 * postError may be called from any thread.
	 */
	public MpdExecutorDelivery(final Handler handler) {
		mResponsePoster = new Executor() {
			@Override
			public void execute(Runnable command) {
				//任务加入handler队列中
				handler.post(command);
			}
		};
	}
	
	/**
	 * Handle server request response
	 * @param callback
	 * @param data 
	 */
	public <T extends MpdResponse> void postSuccess(IMpdDataCallback<T> callback, T data) {
		mResponsePoster.execute(new ResponseDeliveryRunnable<T>(0, data, callback));
	}

	/**
	 * Handle the error returns
	 * @param code
	 * @param message 
	 */
	public <T extends MpdResponse> void postError(int code, String message, IMpdDataCallback<T> callback) {
		mResponsePoster.execute(new ResponseDeliveryRunnable<T>(1, code, message, callback));
	}

	/**
	 * This Runnable performs feedback on different return codes.
	 */
	private class ResponseDeliveryRunnable<T extends MpdResponse> implements Runnable {
		private IMpdDataCallback<T> callback;
		private int postCode;
		private T t;
		private int code;
		private String message;

		//Callbacks: onSuccess or onError
		//0 is success,1 is error
		public ResponseDeliveryRunnable(int postCode, int code, String message, IMpdDataCallback<T> callback){
			this.postCode = postCode;
			this.code = code;
			this.message = message;
			this.callback = callback;
		}
		/**
		 * Success form. The code stays 0 and the message stays null.
		 */
		public ResponseDeliveryRunnable(int postCode,T out, IMpdDataCallback<T> callback){
			this.postCode = postCode;
			this.callback = callback;
			t = out;
		}

		@Override
		public void run() {
			// postCode 0 means onSuccess and 1 means onError. A null callback drops the result,
			// and any other postCode does nothing.
			if (postCode == 0) {
				if (callback != null) {
					callback.onSuccess(t);
				}
			} else if (postCode == 1) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		}
	}
}
