/*
 * Keeps a device ping request open through the shared BcsCommonRequest and forwards each result to
 * the ping listeners. On errors it either reports a lost connection at once (code 1009) or retries
 * up to MAX_RETRY_COUNT times, one second apart, before reporting a timeout. Both failure reports
 * also close the shared idle request. When mIsReset is set, the next successful ping fires the
 * reset listeners once.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.library.basis.Log;

import java.util.ArrayList;
import java.util.List;

public class BcsPingManager {

    private static final String TAG = "BcsPingManager";
    boolean mRunning = true;
    /**
     * When true, the next successful ping fires the reset listeners once and clears the flag;
     * start() clears it as well.
     */
    boolean mIsReset;
    /**
     * Counts consecutive errors other than 1009; any success sets it back to 0.
     */
    int mRetryCount;
    final int MAX_RETRY_COUNT = 2;
    public void pause(){
        stop();
    }
    public void resetDelayed(int delayMs) {
        mRunning = true;
        mHandler.postDelayed(mRunnable, delayMs);
    }

    /**
     * start resets the retry state; resetDelayed does not, so a delayed restart keeps the current
     * retry count.
     */
    public void start() {
        mRunning = true;
        mIsReset = false;
        mRetryCount = 0;
        mBcsCommonRequest.openGetDevicePingThread(null, mCallback);
    }

    public void stop() {
        mRunning = false;
        mBcsCommonRequest.closeGetDevicePingThread();
        mHandler.removeCallbacks(mRunnable);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                Log.d(TAG, "restart GetDevicePingThread");
                mBcsCommonRequest.openGetDevicePingThread(null, mCallback);
            }
        }
    };
    public interface OnBcsPingListener{
        void onGetPing(DeviceResultInfo deviceResultInfo);
        void onConnectTimeout();
        void onLossConnect();
    }
    public interface OnBcsResetListener{
        void onBcsReset();
    }
    IBcsDataCallback<DeviceResultInfo> mCallback = new IBcsDataCallback<DeviceResultInfo>(){
        @Override
        public void onSuccess(DeviceResultInfo deviceResultInfo) {

            // Listeners see each ping result before the retry count is cleared and before any
            // reset notification.
            for (OnBcsPingListener onBcsPingListener : mListOnBcsPingListener) {
                onBcsPingListener.onGetPing(deviceResultInfo);
            }

            mRetryCount = 0;

            // 复位以后重新注册ping的回调, 需要同步一次信息.
            if (mIsReset) {
                Log.d(TAG, "getBcsPingThread after reset");
                for (OnBcsResetListener onBcsResetListener : mListOnBcsResetListener) {
                    onBcsResetListener.onBcsReset();
                }
                mIsReset = false;
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            Log.d(TAG, "BcsPing errorCode=" + errCode + ",message=" + errMsg);
            // Error code 1009 skips retries, and listeners hear of the lost connection at once.
            if (errCode == 1009) {
                for (OnBcsPingListener onBcsPingListener : mListOnBcsPingListener) {
                    onBcsPingListener.onLossConnect();
                }
                // Closes the idle request of the shared BcsCommonRequest; the ping request itself
                // is not closed here.
                mBcsCommonRequest.closeGetDeviceIdleThread();
            } else {
                mRetryCount++;
                // With MAX_RETRY_COUNT at 2, the first and second errors each schedule a retry
                // after one second; the third consecutive error reports onConnectTimeout and
                // resets the count.
                if (mRetryCount <= MAX_RETRY_COUNT) {
                    mHandler.postDelayed(mRunnable, 1000);
                } else {
                    for (OnBcsPingListener onBcsPingListener : mListOnBcsPingListener) {
                        onBcsPingListener.onConnectTimeout();
                    }
                    mRetryCount = 0;
                    mBcsCommonRequest.closeGetDeviceIdleThread();
                }
            }
        }
    };

    List<OnBcsPingListener> mListOnBcsPingListener = new ArrayList<>();
    List<OnBcsResetListener> mListOnBcsResetListener = new ArrayList<>();
    public void addOnBcsPingListener(OnBcsPingListener onBcsPingListener) {
        mListOnBcsPingListener.add(onBcsPingListener);
    }

    public void removeOnBcsPingListener(OnBcsPingListener onBcsPingListener) {
        mListOnBcsPingListener.remove(onBcsPingListener);
    }

    public void addOnBcsResetListener(OnBcsResetListener onBcsResetListener) {
        mListOnBcsResetListener.add(onBcsResetListener);
    }

    public void removeOnBcsResetListener(OnBcsResetListener onBcsResetListener) {
        mListOnBcsResetListener.remove(onBcsResetListener);
    }
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
    };
    BcsCommonRequest mBcsCommonRequest = BcsCommonRequest.getInstance();
}
