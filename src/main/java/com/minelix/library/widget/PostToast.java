/*
 * Shows toasts by posting a runnable to a Handler, so text can be queued from any thread and
 * appears on the thread that owns the handler's looper. Each toast call wraps the context,
 * duration and text in a NotifyRunable, whose run method builds and shows the Toast.
 */
package com.minelix.library.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class PostToast {

    Context mContext;
    Handler mHandler;

    public PostToast(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public PostToast(Context context) {
        mContext = context;
        // A Handler made here binds to the looper of the constructing thread, so later toasts
        // appear on that thread.
        mHandler = new Handler();
    }

    public void toast(String text) {
        mHandler.post(new NotifyRunable(mContext, Toast.LENGTH_SHORT, text));
    }

    public void toast(String text, int duration) {
        mHandler.post(new NotifyRunable(mContext, duration, text));
    }

    public class NotifyRunable implements Runnable {

        int mDuration = Toast.LENGTH_SHORT;
        String mText;
        Context mContext;

        public NotifyRunable(Context context, int duration, String text) {
            mContext = context;
            mDuration = duration;
            mText = text;
        }

        @Override
        public void run() {
            // Any duration other than LENGTH_SHORT, say 5, is shown as LENGTH_LONG.
            if (mDuration == Toast.LENGTH_SHORT) {
                Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
            }
        }
    }
}
