/*
 * Wraps a Handler in an Executor, so each result runs as a Runnable on the handler's thread. Both
 * post methods check the callback there, which makes a null callback harmless.
 */
package com.minelix.library.dilivery;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * 向主线程传递工作线程的结果
 */
public class ExecutorDelivery {
    /** Used for posting responses, typically to the main thread. */
    private final Executor mResponsePoster;

    public ExecutorDelivery(final Handler handler) {
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Handler.post returns false when its looper is quitting; that result is ignored,
                // so the callback is then silently dropped.
                handler.post(command);
            }
        };
    }

    public <T> void postSuccess(final IDataCallback<T> callback, final T t) {
        mResponsePoster.execute(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the handler thread when the Runnable executes.
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }
        });
    }

    public <T> void postError(final int code, final String message, final IDataCallback<T> callback) {
        mResponsePoster.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }
}
