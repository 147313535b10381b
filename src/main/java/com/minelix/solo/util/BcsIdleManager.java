/*
 * Keeps a device idle-event request open through the shared BcsCommonRequest and reopens it one
 * second after each error while running. On each result it turns USB insert and pop events into
 * shared AppContext state, then passes the whole list to the registered listeners. mRunning gates
 * the main-looper retry runnable, so retries stop after stop() or pause().
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;

import java.util.ArrayList;
import java.util.List;

public class BcsIdleManager {

    private static final String TAG = "BcsIdleManager";
    boolean mRunning = true;
    public void pause(){
        stop();
    }
    /**
     * Schedules a reopen of the idle request after delayMs; mRunning is set first so that
     * mRunnable does not skip it.
     */
    public void resetDelayed(int delayMs) {
        mRunning = true;
        mHandler.postDelayed(mRunnable, delayMs);
    }

    public void start() {
        mRunning = true;
        mBcsCommonRequest.openGetDeviceIdleThread(null, mCallback);
    }

    /**
     * mRunning stays false after this, so a retry that onError posts later does nothing when it
     * runs.
     */
    public void stop() {
        mRunning = false;
        mBcsCommonRequest.closeGetDeviceIdleThread();
        mHandler.removeCallbacks(mRunnable);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                Log.d(TAG, "restart GetDeviceIdleThread");
                mBcsCommonRequest.openGetDeviceIdleThread(null, mCallback);
            }
        }
    };
    public interface OnBcsIdleListener{
        void onGetIdle(DeviceIdleInfoList deviceIdleInfoList);
    }
    IBcsDataCallback<DeviceIdleInfoList> mCallback = new IBcsDataCallback<DeviceIdleInfoList>() {
        @Override
        public void onSuccess(DeviceIdleInfoList deviceIdleInfoList) {
            for (DeviceIdleInfo deviceIdleInfo : deviceIdleInfoList.mIdleList) {
                if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbInsert) {
                    AppContext.getInstance().mCurrentSongManager.refresh();
                    Log.d(TAG,"find usb insert now");
                    AppContext.getInstance().mHasUsbInsert = true;
                    // usbStateMap holds 1 for inserted and 0 for popped under each key;
                    // mUsbStateChange is raised only when the key is new or was 0, so a repeated
                    // insert report flags no change.
                    if(!AppContext.getInstance().usbStateMap.containsKey(deviceIdleInfo.usbinsert) 
                            || AppContext.getInstance().usbStateMap.get(deviceIdleInfo.usbinsert)==0) {
                        AppContext.getInstance().mUsbStateChange = true;    
                    }

                    AppContext.getInstance().usbStateMap.put(deviceIdleInfo.usbinsert, 1);
                } else if (deviceIdleInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbPop) {
                    AppContext.getInstance().mCurrentSongManager.refresh();
                    Log.d(TAG,"find usb pop now");
                    AppContext.getInstance().mHasUsbInsert = false;
                    // Mirrors the insert case: a change is flagged only for a new key or for one
                    // that was 1.
                    if(!AppContext.getInstance().usbStateMap.containsKey(deviceIdleInfo.usbpop)
                            || AppContext.getInstance().usbStateMap.get(deviceIdleInfo.usbpop)==1) {
                        AppContext.getInstance().mUsbStateChange = true;    
                    }
                    AppContext.getInstance().usbStateMap.put(deviceIdleInfo.usbpop, 0);
                }
                
            }

            // Listeners get the whole list only after the shared USB state has been updated, so
            // they can read the new AppContext values.
            for (OnBcsIdleListener onBcsIdleListener : mListOnBcsIdleListener) {
                onBcsIdleListener.onGetIdle(deviceIdleInfoList);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Retries after one second on the main looper; the runnable reopens the request only
            // while mRunning is true.
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    List<OnBcsIdleListener> mListOnBcsIdleListener = new ArrayList<>();

    public void addOnBcsIdleListener(OnBcsIdleListener onBcsIdleListener) {
        mListOnBcsIdleListener.add(onBcsIdleListener);
    }

    public void removeOnBcsIdleListener(OnBcsIdleListener onBcsIdleListener) {
        mListOnBcsIdleListener.remove(onBcsIdleListener);
    }

    /**
     * Bound to the main looper, so retries run on the UI thread whichever thread reported the
     * error.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
    };
    BcsCommonRequest mBcsCommonRequest = BcsCommonRequest.getInstance();
}
