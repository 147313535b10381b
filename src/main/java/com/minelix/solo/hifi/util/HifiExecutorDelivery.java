/*
 * Takes results from worker threads and posts them as Runnables to the given Handler, so callbacks
 * run on that Handler's thread. postSuccess and postError each wrap their data in a
 * ResponseDeliveryRunnable, which decides when it runs whether to call onSuccess or onError.
 */
package com.minelix.solo.hifi.util;

import android.os.Handler;

import com.minelix.solo.hifi.IHifiDataCallback;

import java.util.concurrent.Executor;

/**
 * 向主线程传递请求线程的结果
 */
public class HifiExecutorDelivery {
    private final Executor mResponsePoster;

    public HifiExecutorDelivery(final Handler handler) {
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Posts rather than runs directly, so the callback runs later even when called
                // from the Handler's own thread.
                handler.post(command);
            }
        };
    }

    public <T> void postSuccess(IHifiDataCallback<T> callback, T t) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<T>(0, 0, null, t, callback));
    }

    public <T> void postError(int code, String message, IHifiDataCallback<T> callback) {
        // Error posts carry null data, while success posts carry code 0 and a null message.
        mResponsePoster.execute(new ResponseDeliveryRunnable<T>(1, code, message, null, callback));
    }

    private class ResponseDeliveryRunnable<T> implements Runnable {
        private int postCode;
        private int code;
        private String message;
        private T t;
        private IHifiDataCallback<T> callback;

        //postCode 0：成功，1：错误
        public ResponseDeliveryRunnable(int postCode, int code, String message, T t, IHifiDataCallback<T> callback) {
            this.postCode = postCode;
            this.code = code;
            this.message = message;
            this.t = t;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null callback drops the result silently.
            if (callback == null) {
                return;
            }
            if (postCode == 0) {
                callback.onSuccess(t);
            } else {
                callback.onError(code, message);
            }
        }
    }
}
