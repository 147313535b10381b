/*
 * Turns MPD database idle events and USB insert or remove events into a three-stage
 * database-update notification. start registers listeners on AppContext's MPD and BCS idle
 * managers. A trigger sets mDelay to 3000 ms, reports UPDATE_STATE_FIRST and posts mRunnable on a
 * main-looper Handler. Each run adds 1000 ms to mDelay and reads statusFromManager.updatingDbId
 * from AppContext. While that value is not -1, the run reports UPDATE_STATE_MIDDLE and posts
 * itself again; once it is -1, the run reports UPDATE_STATE_LAST and polling ends. stop
 * unregisters from both idle managers, cancels polling and drops every update listener.
 */
package com.minelix.solo.util;

import android.os.Handler;
import android.os.Looper;

import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.dms500.AppContext;
import com.minelix.library.mpd.data.Idle;

import java.util.ArrayList;
import java.util.List;

/**
 * MPD 更新数据库监听
 * 
 * 如果更新数据库，通知相应的监听者要更新数据库，并开始监听更新是否完毕
 * 如果更新完毕，通知监听者更新数据库完毕
 * 
 * 监听 mpd的idle命令和USB插拔事件，当检测到数据库发生改变，就通过handler延时检测更新是否完毕
 */
public class MpdUpdateDatabaseManager {

	
	private static final String TAG = "MpdUpdateDatabaseManager";
	boolean mRunning = true;
	// 定义更新数据库状态常量
    /**更新数据库状态-最后*/
    public final static int UPDATE_STATE_LAST = 0;
    /**更新数据库状态-开始*/
    public final static int UPDATE_STATE_FIRST = 1;
    /**更新数据库状态-进行中*/
    public final static int UPDATE_STATE_MIDDLE = 2;
    
    final int DEFAULT_DELAY = 3000;
    /**
     * Wait before the next poll. Each trigger sets it to DEFAULT_DELAY, and each poll adds 1000
     * ms.
     */
    int mDelay = 0;
    
	public MpdUpdateDatabaseManager() {
		mHandler = new Handler(Looper.getMainLooper())
	    {
	    };	    
	}
	
	// mDelay时间后检测更新是否完毕
	public int detectUpdating()
	{
		mHandler.postDelayed(mRunnable, mDelay);
		return 0;
	}
	
	
	public void notifyListeners(int state) {
		for(OnMpdUpdateDatabaseListener listener : mListOnMpdUpdateDatabaseListener)
		{
			listener.onUpdate(state);
		}
	}
	
	/*
	 * 暂停监听idle
	 */
	public void pause()
	{
		stop();
	}
	/*
	 * 开始监听idle
	 */
	public void start() {
		mRunning = true;
		AppContext appContext = AppContext.getInstance();
		appContext.mMpdIdleManager.addOnMpdIdleListener(mOnMpdIdleListener);
		appContext.mBcsIdleManager.addOnBcsIdleListener(mBcsIdleListener);
	}
	public void stop() {
		// stop empties mListOnMpdUpdateDatabaseListener, so update listeners must be added again
		// after a later start.
		mRunning = false;
		AppContext appContext = AppContext.getInstance();
		appContext.mMpdIdleManager.removeOnMpdIdleListener(mOnMpdIdleListener);
		appContext.mBcsIdleManager.removeOnBcsIdleListener(mBcsIdleListener);
		// 删除mRunnable
		mHandler.removeCallbacks(mRunnable);
		// 更新数据库监听者
		mListOnMpdUpdateDatabaseListener.clear();
	}
	
	// 如果在没有更新的情况下，就调用结束，否则，延时updateDelay，再次进入该runnable
	Runnable mRunnable = new Runnable() {

		public void run() {
			if(mRunning == true)
			{
				// Example: a trigger posts the first poll after 3000 ms. That run raises mDelay to
				// 4000, so the next poll comes 4000 ms later, then 5000 ms, and so on until
				// updatingDbId reads -1.
				mDelay += 1000;
				AppContext appContext = AppContext.getInstance();
				if(appContext.statusFromManager.updatingDbId != -1)
				{
					// 没更新完，循环，每次加1s时间
					mHandler.postDelayed(mRunnable, mDelay);
					// 通知更新进行中
					notifyListeners(UPDATE_STATE_MIDDLE);
				}
				else
				{
					// 更新完毕，通知监听者
					notifyListeners(UPDATE_STATE_LAST);
				}
			}
		}
	};
	
	MpdIdleManager.OnMpdIdleListener mOnMpdIdleListener = new MpdIdleManager.OnMpdIdleListener() {

		@Override
		public void onGetIdle(Idle idle) {
			boolean isUpdateDatabase = false;
			// The scan stops at the first database entry, so one Idle batch starts at most one
			// update sequence.
			for(Idle.SUBSYSTEM s : idle.mSubSystemList)
			{
				if(s == Idle.SUBSYSTEM.database)
				{
					isUpdateDatabase = true;
					break;
				}
			}
			if(isUpdateDatabase == true)
			{
				mDelay = DEFAULT_DELAY;
				notifyListeners(UPDATE_STATE_FIRST);
				detectUpdating();
			}
		}
	};
	
	BcsIdleManager.OnBcsIdleListener mBcsIdleListener = new BcsIdleManager.OnBcsIdleListener() {
        @Override
        public void onGetIdle(DeviceIdleInfoList idle) {
            for (DeviceIdleInfo idleInfo : idle.mIdleList) {
                // Each USB entry in the list starts the sequence again, so a batch with two USB
                // events reports UPDATE_STATE_FIRST twice and posts two polls that share mDelay.
                if (idleInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbInsert
                        || idleInfo.type == DeviceIdleInfo.TYPE.TYPE_UsbPop) {
                    mDelay = DEFAULT_DELAY;
    				notifyListeners(UPDATE_STATE_FIRST);
                    detectUpdating();
                }
            }
        }
    };

	/**
	 * 更新数据库监听者
	 */
	List<OnMpdUpdateDatabaseListener> mListOnMpdUpdateDatabaseListener = new ArrayList<OnMpdUpdateDatabaseListener>();
	
	
	
	/**
	 * 更新数据库监听器
	 */
	public interface OnMpdUpdateDatabaseListener
	{
		/**
		 * 在第一次刷新、中间刷新和最后有改变的时候都调用回调函数
		 * @param state
		 */
		public void onUpdate(int state);
	}
	
	public void addOnMpdUpdateDatabaseListener(OnMpdUpdateDatabaseListener listener)
	{
		mListOnMpdUpdateDatabaseListener.add(listener);
	}
	
	public void removeOnMpdUpdateDatabaseListener(OnMpdUpdateDatabaseListener listener)
	{
		mListOnMpdUpdateDatabaseListener.remove(listener);
	}
	
	private Handler mHandler;
}
