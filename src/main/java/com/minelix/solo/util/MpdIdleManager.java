/*
 * Keeps one MPD idle request running through the shared MpdCommonRequest and passes each received
 * Idle to the registered listeners. start opens the idle thread with mCallback. A success hands
 * the Idle to every listener in mListOnMpdIdleListener. An error with a code from 1001 to 1008
 * posts mRunnable on a main-looper Handler, which reopens the thread one second later if mRunning
 * is still true. stop clears mRunning, closes the thread and cancels any pending reopen.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Idle;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于监听Mpd返回的Idle信息
 * 
 */
public class MpdIdleManager {

	private static final String TAG = "MpdIdleManager";
	boolean mRunning = true;
	
	// 构造函数
	public MpdIdleManager() {
		mMpdCommonRequest = MpdCommonRequest.getInstance();
	}
	
	/*
	 * 暂停监听idle 
	 */
	public void pause()
	{
		stop();
	}
	
	/**
	 * 在mDelay时间后重连线程
	 */
	public void resetDelayed(int mDelay)
	{
		mRunning = true;
		// stop removes this pending post through removeCallbacks, so a stop issued before the
		// delay ends cancels the reopen.
		mHandler.postDelayed(mRunnable, mDelay);
	}
	
	/*
	 * 开启idle线程
	 */
	public void start() {
		mRunning = true;
		mMpdCommonRequest.openIdleThread(null, mCallback);
	}
	/**
	 * 退出重连线程
	 */
	public void stop() {
		mRunning = false;
		mMpdCommonRequest.closeIdleThread();
		mHandler.removeCallbacks(mRunnable);
	}
	
	/**
	 * 重连线程
	 */
	Runnable mRunnable = new Runnable() {

		public void run() {
			// This check still matters after stop, because onError can post a new reopen without
			// checking mRunning, and stop's removeCallbacks only removes posts that were already
			// queued.
			if(mRunning == true) {
				Log.d(TAG, "restart getMpdIdleThread");
				mMpdCommonRequest.openIdleThread(null, mCallback);
			}
		}
	};

	
	
	
	/*创建回调*/
	// 在 onSuccess回调中，调用监听者们的 onGetIdle(idle)
	// 在onError回调中，判断错误码是否在1001-1008之间，如果是，过mDelay时间后重连线程
	
	IMpdDataCallback<Idle> mCallback = new IMpdDataCallback<Idle>() {
        @Override
        public void onSuccess(Idle idle) {
			for(OnMpdIdleListener listener : mListOnMpdIdleListener)
			{
				listener.onGetIdle(idle);
			}
        }

        @Override
        public void onError(int errorCode, String message) {
			// Only codes 1001 to 1008 schedule a reopen; for any other code nothing is posted, and
			// only start or resetDelayed opens the thread again.
			if(errorCode >= 1001 && errorCode <= 1008)
			{
				int mDelay = 1000;
				mHandler.postDelayed(mRunnable, mDelay);
			}
        }
    };
    
    /**
     * Idle监听者们
     */
	List<OnMpdIdleListener> mListOnMpdIdleListener = new ArrayList<OnMpdIdleListener>();
	
	
	
	/**
	 * 用于MpdIdle回调的接口
	 */
	public interface OnMpdIdleListener
	{
		/**
		 * 收到idle信息时调用
		 * @param idle
		 */
		public void onGetIdle(Idle idle);
	}
	
	public void addOnMpdIdleListener(OnMpdIdleListener listener)
	{
		mListOnMpdIdleListener.add(listener);
	}
	
	public void removeOnMpdIdleListener(OnMpdIdleListener listener)
	{
		mListOnMpdIdleListener.remove(listener);
	}

	/**
	 * handler
	 */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {

    };
    
    
    MpdCommonRequest mMpdCommonRequest;
	
}
