/*
 * Runs the MPD status request through the shared MpdCommonRequest, gives each Status to status
 * listeners, and retries or gives up on errors. start zeroes the retry count, clears the reset
 * flag and opens the status thread with mCallback. Any error while running sets mIsReset. Code
 * 1009 reports a lost connection and closes the thread. Other codes retry once a second through
 * mRunnable until more than MAX_RETRY_COUNT errors follow one another, then report a timeout and
 * close. The next success after an error zeroes the count and fires the reset listeners once. stop
 * clears mRunning, cancels pending retries and closes the thread.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.library.basis.Log;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.Status;

import java.util.ArrayList;
import java.util.List;

/**用于获取Mpd返回的status*/
public class MpdStatusManager {
	private static final String TAG = "MpdStatusManager";
	boolean mRunning = true;
	/**
	 * Number of non-1009 errors in a row since the last start or success; each success sets it
	 * back to 0.
	 */
	int mRetryCount;
	final int MAX_RETRY_COUNT = 2;
	
	/**
	 * Set by any error that arrives while running, and cleared once the next success has notified
	 * the reset listeners, so onMpdReset fires once per recovery.
	 */
	boolean mIsReset;
	
	// 构造函数
	public MpdStatusManager() {
		mMpdCommonRequest = MpdCommonRequest.getInstance();
	}

	public void pause()
	{
		stop();	
	}
	
	/**
	 * Unlike start, this keeps mRetryCount and mIsReset as they are, so the first success after it
	 * still triggers the reset listeners if an error came before.
	 */
	public void resetDelayed(int mDelay)
	{
		mRunning = true;
		// 注意关闭时被移除
		mHandler.postDelayed(mRunnable, mDelay);
	}
	
	public void start() {
		mRetryCount = 0;
		mRunning = true;		
		mIsReset = false;		
		mMpdCommonRequest.openStatusThread(null, mCallback);
	}
	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mRunnable);
		mMpdCommonRequest.closeStatusThread();		
	}
	
	public void refresh()
	{
		mMpdCommonRequest.refreshStatusThread();		
	}
	
	Runnable mRunnable = new Runnable() {

		public void run() {
			Log.d(TAG, "restart getMpdStatusThread");
			if(mRunning == true)
			{
				mMpdCommonRequest.openStatusThread(null, mCallback);
			}
		}
	};
	
	 /*创建回调*/
	// 在 onSuccess回调中，调用监听者们的 onGetStatus(status) ,判断是否需要reset,如需则通知重连监听者
	// 在onError回调中，先判断是否断开连接(1009)，
	// 如果断开， 调用mst.onLossConnect()， 关闭status请求
	// 如果重试的次数超过次数，调用onConnectTimeout(),关闭status请求
	// 否则 过mDelay时间重连

	IMpdDataCallback<Status> mCallback = new IMpdDataCallback<Status>() {
        @Override
        public void onSuccess(Status status) {
        	// Statuses that arrive after stop are dropped, so listeners get nothing once mRunning
        	// is false, and the retry and reset state stays frozen.
        	if(mRunning == true)
        	{
	        	for(OnMpdStatusListener mst : mListOnMpdStatusListener)
	    		{
	        		mst.onGetStatus(status);
	    		}
	        	
	        	// success的同时，恢复重试次数
	        	mRetryCount = 0;
	        	
	        	// 成功重连之后的mReset监听
	    		if(mIsReset)
	    		{
	    			Log.d(TAG, "getMpdStatusThread after reset");
	    			for(OnMpdResetListener onMpdResetListener : mListOnMpdResetListener)
	    			{
	    				onMpdResetListener.onMpdReset();
	    			}
	    			//success也恢复为没有reset
	    			mIsReset = false;
	    		}
        	}        	        	
        }

        @Override
        public void onError(int errorCode, String message) {
        	Log.d(TAG, "status errorCode=" + errorCode + ",message=" + message);
			// 如果不运行，直接返回
			if(mRunning == false)
			{
				return;
			}
			
			// 标记为需要在成功后通知重连监听者
			mIsReset = true;
			
        	// On 1009 the retry count is left as it is and no retry is posted; the status thread
        	// stays closed until start or resetDelayed is called.
        	if(errorCode == 1009) // 断开连接
        	{
        		// 告知mst连接丢失
        		for(OnMpdStatusListener mst : mListOnMpdStatusListener)
                {
                    mst.onLossConnect();
                }
        		// 关闭mpd获取
        		 mMpdCommonRequest.closeStatusThread();
        	}
        	else // 未断开连接， 只是没数据
        	{
        		// 否则，重试次数加1
        		mRetryCount ++;
    			
    			// 如果超过最大重试次数
    			if(mRetryCount > MAX_RETRY_COUNT)
    			{
    				// 告知mst连接超时
    				for(OnMpdStatusListener mst : mListOnMpdStatusListener)
                    {
                        mst.onConnectTimeout();
                    }
    				// 关闭，mpd获取
    				 mMpdCommonRequest.closeStatusThread();
    			}
    			else // 连接未超时，但是没拿到数据
    			{
    				// mDelay后执行重连
    				int mDelay = 1000;
    				// Example with MAX_RETRY_COUNT 2: the first and second non-1009 errors give
    				// counts 1 and 2, and each posts a retry in 1000 ms. The third gives 3, which
    				// is more than 2, so listeners get onConnectTimeout and nothing is posted.
    				mHandler.postDelayed(mRunnable, mDelay);  
    			}
        	}
        }
    };
    
    /** status 监听器*/
    List<OnMpdStatusListener> mListOnMpdStatusListener = new ArrayList<OnMpdStatusListener>();
    /** 重连监听器*/
    List<OnMpdResetListener> mListOnMpdResetListener = new ArrayList<OnMpdResetListener>();
        
	public interface OnMpdStatusListener
	{
		/*status 回调接口*/
		public void onGetStatus(Status status);
		// status 未拿到数据
		public void onConnectTimeout();
		// status 丢失链接
		public void onLossConnect();
	}
	
	public void addOnMpdStatusListener(OnMpdStatusListener listener)
	{
		mListOnMpdStatusListener.add(listener);
	}
	
	public void removeOnMpdStatusListener(OnMpdStatusListener listener)
	{
		mListOnMpdStatusListener.remove(listener);
	}
	
	// 重连完毕事件
	/** 重连完毕监听者*/
	public interface OnMpdResetListener
	{
		public void onMpdReset();
	}
	
	public void addOnMpdResetListener(OnMpdResetListener listener)
	{
		mListOnMpdResetListener.add(listener);
	}
	
	public void removeOnMpdResetListener(OnMpdResetListener listener)
	{
		mListOnMpdResetListener.remove(listener);
	}
	
	// 用于在子线程和主线程通信
	private Handler mHandler = new Handler(Looper.getMainLooper())
    {
      
    };	
  
    MpdCommonRequest mMpdCommonRequest;
	
}
