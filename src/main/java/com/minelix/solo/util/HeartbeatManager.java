/*
 * Keeps a periodic heartbeat request going on the main looper while the manager is running. start
 * posts mRunnable, which resets the retry counter and calls trySendHeartbeat. Each outcome either
 * reposts mRunnable after DELAY_HEARTBEAT or retries at once. stop clears mRunning and removes any
 * pending post, and the request callbacks check mRunning before rescheduling, so a reply that
 * arrives after stop does not continue the cycle.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.ourams.IOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.Result;

import java.util.HashMap;

/**
 * Sends a heartbeat on the main looper. Until stop(), a cycle reschedules itself 60 s later
 * after a success, after a skipped send with no internet, or after MAX_RETRY_COUNT failed
 * attempts.
 */
public class HeartbeatManager {
    private static final String TAG = "HeartbeatManager";
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    AppContext mAppContext = AppContext.getInstance();

    protected boolean mRunning = false;
    /**
     * Counts failed attempts in the current cycle. It is reset to 0 each time mRunnable runs, so
     * the retry budget applies to each one-minute cycle, not to the manager's whole lifetime.
     */
    protected int retryCount = 0;

    final int MAX_RETRY_COUNT = 3;
    final int DELAY_HEARTBEAT = 60000;  // 1分钟
    /**
     * The same instance is used for every post, both by start and by each reschedule, which is
     * what lets removeCallbacks in stop cancel a pending cycle.
     */
    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            retryCount = 0;
            trySendHeartbeat();
        }
    };

    /**
     * 开始heartbeat调用
     */
    public void start() {
        mRunning = true;
        // Posts with no delay, so the first heartbeat goes out on the next main-looper pass.
        // Calling start twice while running leaves two posts of the same runnable queued.
        mHandler.post(mRunnable);
    }

    /**
     * 结束heartbeat调用
     */
    public void stop() {
        mRunning = false;
        // Removes only a post still waiting in the queue. A request already sent still completes,
        // and its callback sees mRunning false and does not repost.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * 发送heartbeat调用，如果无法上网直接返回
     */
    protected void trySendHeartbeat() {
        if (mAppContext.mIsNoInternet) {
            // Skips the request and tries again in one minute. This repost does not consult
            // mRunning.
            mHandler.postDelayed(mRunnable, DELAY_HEARTBEAT);  // 1分钟
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        IOuramsDataCallback<Result> ouramsDataCallback = new IOuramsDataCallback<Result>() {
            @Override
            public void onSuccess(Result data) {
                if (mRunning) {
                    mHandler.postDelayed(mRunnable, DELAY_HEARTBEAT);  // 1分钟
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "heartbeat失败，错误码=" + errorCode + ",消息=" + message);
                // Counts attempts. Failures 1 and 2 retry immediately; failure 3 reaches
                // MAX_RETRY_COUNT and falls back to the one-minute delay, so a cycle makes at most
                // three requests.
                retryCount++;
                if (retryCount >= MAX_RETRY_COUNT) {
                    if (mRunning) {
                        mHandler.postDelayed(mRunnable, DELAY_HEARTBEAT);  // 1分钟
                    }
                    return;
                }
                if (mRunning) {
                    // Calls trySendHeartbeat directly instead of posting mRunnable, so retryCount
                    // is kept. The no-internet flag is checked again before the retry.
                    trySendHeartbeat();
                }
            }
        };
        OuramsCommonRequest.heartbeat(params, ouramsDataCallback);
    }

}
