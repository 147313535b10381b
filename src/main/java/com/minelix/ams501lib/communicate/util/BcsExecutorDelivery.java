package com.minelix.ams501lib.communicate.util;

import android.os.Handler;

import com.minelix.ams501lib.communicate.IBcsDataCallback;

import java.util.concurrent.Executor;

/**
 * 向主线程传递queue线程的结果
 */
public class BcsExecutorDelivery {
    /** Used for posting responses, typically to the main thread. */
    private final Executor mResponsePoster;

    /**
     * Creates a new response delivery interface.
     * @param handler {@link android.os.Handler} to post responses on
     */
    public BcsExecutorDelivery(final Handler handler) {
        // Make an Executor that just wraps the handler.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Runnables run on the handler's thread in the order they were posted, so results
                // reach callbacks in delivery order.
                handler.post(command);
            }
        };
    }

    /**
     * Runs onSuccess(t) on the handler's thread, not on the calling thread.
     */
    public <T> void postSuccess(IBcsDataCallback<T> data, T t) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<T>(0, t, data));
    }
    public <T> void postError(int code, String message, IBcsDataCallback<T> data) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<T>(1, code, message, data));
    }

    public <T> void postBusy(IBcsDataCallback<T> data) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<T>(2, null, data));
    }

    /**
     * A Runnable used for delivering responses to a listener on the
     * main thread.
     */
    @SuppressWarnings("rawtypes")
    private class ResponseDeliveryRunnable<T> implements Runnable {
        private int postCode;
        private int code;
        private String message;
        private T t;
        private IBcsDataCallback<T> callback;

        /**
         * Creates a new runnable for error.
         */
        @SuppressWarnings("unchecked")
        public ResponseDeliveryRunnable(int postCode, int code, String message,
                        IBcsDataCallback data) {
            this.postCode = postCode;
            this.code = code;
            this.message = message;
            this.callback = data;
        }

        /**
         * Creates a new runnable for normal data
         */
        @SuppressWarnings("unchecked")
        public ResponseDeliveryRunnable(int postCode, T t,
                                        IBcsDataCallback data) {
            this.postCode = postCode;
            this.callback = data;
            this.t = t;
        }

        @SuppressWarnings("unchecked")
		@Override
        public void run() {
            // postCode 0 calls onSuccess and 1 calls onError. With a null callback the result is
            // dropped without notice.
            if (postCode == 0){
                if (callback != null) {
                        callback.onSuccess(t);
                }
            }
            else if (postCode == 1){
                 if (callback != null) {
                            callback.onError(code,message);
                }
            }
        }

    }
}
