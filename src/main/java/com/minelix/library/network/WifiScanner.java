/*
 * Runs one Wi-Fi scan at a time on a worker thread and reports either the results or a timeout
 * failure to registered listeners on the main thread. startScan registers a receiver for the
 * scan-results broadcast, starts the scan and waits on mCondition for up to mTimeout. The receiver
 * signals that condition and posts onSuccess. mIsScanProcessed, guarded by mLockProcessed, lets
 * only one of the receiver and the timeout branch report a given scan. mIsLocked makes further
 * startScan calls return at once until the worker's final post to the main thread clears it.
 */
package com.minelix.library.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiScanner {
    private final static String TAG = WifiScanner.class.getSimpleName();
    /**
     * 10 * 1000 = 10000 ms wait for results; setTimeout replaces it for later scans.
     */
    private final static int SCAN_TIMEOUT_DEFAULT = 10 * 1000; // ms

    /*--------成员变量--------*/
    private Context mContext;
    private WifiManager mWifiManager;
    private List<OnWifiScanListener> mOnWifiScanListenerList = new ArrayList<OnWifiScanListener>();
    private int mTimeout = SCAN_TIMEOUT_DEFAULT;
    /**
     * Held by the worker from registering the receiver until unregistering it; the receiver takes
     * it only to signal mCondition.
     */
    private Lock mLock;
    /**
     * Set by startScan and cleared only by a runnable posted to the main looper at the end of the
     * worker.
     */
    private boolean mIsLocked = false;
    private Condition mCondition;
    /**
     * Reset to false by startScan; whichever path first sets it true is the only one that notifies
     * listeners for that scan.
     */
    protected boolean mIsScanProcessed = false;
    private Lock mLockProcessed;

    /**
     * Main-looper handler, so listener callbacks and the reset of mIsLocked run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /*--------构造函数--------*/
    public WifiScanner(Context context) {
        mContext = context;

        mLock = new ReentrantLock();
        mCondition = mLock.newCondition();

        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        mLockProcessed = new ReentrantLock();
    }

    /*--------接口和回调--------*/
    public interface OnWifiScanListener {
        void onSuccess(final List<ScanResult> scanResults);

        void onFailed(final int errorCode, final String errorMsg);
    }

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                mLockProcessed.lock();
                // A second broadcast, or one arriving after the timeout path already reported,
                // finds the flag set and does nothing.
                if (!mIsScanProcessed) {
                    mIsScanProcessed = true;
                    mLock.lock();
                    mCondition.signalAll();
                    mLock.unlock();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Results are read when the posted runnable runs, not at broadcast
                            // time.
                            List<ScanResult> scanResults = mWifiManager.getScanResults();
                            for (OnWifiScanListener listener : mOnWifiScanListenerList) {
                                listener.onSuccess(scanResults);
                            }
                        }
                    });
                }
                mLockProcessed.unlock();
            }
        }
    };

    /*--------公开接口--------*/
    public void addOnWifiScanListener(OnWifiScanListener listener) {
        mOnWifiScanListenerList.add(listener);
    }

    public void removeOnWifiScanListener(OnWifiScanListener listener) {
        mOnWifiScanListenerList.remove(listener);
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void startScan() {
        if (mIsLocked) {
            return;
        }
        mIsLocked = true;

        mLockProcessed.lock();
        mIsScanProcessed = false;
        mLockProcessed.unlock();

        new Thread(new Runnable() {
            @Override
            public void run() {
                mLock.lock();

                mContext.registerReceiver(mWifiReceiver, new IntentFilter(
                        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

                mWifiManager.startScan();

                boolean signalled = false;
                try {
                    // await releases mLock while waiting, which lets the receiver lock it and
                    // signal; it returns false when the time runs out, and an interrupt is treated
                    // the same way.
                    signalled = mCondition.await(mTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    signalled = false;
                }

                mContext.unregisterReceiver(mWifiReceiver);
                mLock.unlock();

                // Reports failure code 1 unless the receiver has already reported this scan.
                if (!signalled) {
                    // 超时
                    mLockProcessed.lock();
                    if (!mIsScanProcessed) {
                        mIsScanProcessed = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (OnWifiScanListener listener : mOnWifiScanListenerList) {
                                    listener.onFailed(1, "超时");
                                }
                            }
                        });
                    }
                    mLockProcessed.unlock();
                }

                // Posted after any onFailed runnable, so on the main thread mIsLocked clears only
                // after those callbacks have run.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsLocked = false;
                    }
                });
            }
        }).start();
    }
}
