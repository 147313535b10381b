/*
 * Runs one Wi-Fi scan at a time on a background thread. The thread turns off the hotspot, enables
 * Wi-Fi, registers a scan-results receiver, starts a scan and waits up to WIFI_SEARCH_TIMEOUT
 * seconds on a condition. The receiver posts a message to a main-looper handler. The handler reads
 * the results, reports success or NO_WIFI_FOUND, then calls compliteSearch, which sets the
 * completion flag and wakes the waiting thread. If the wait ends with the flag still false, a
 * timeout is reported. The lock-guarded flag both blocks overlapping searches and tells the waiter
 * whether results arrived.
 */
package com.minelix.solo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.minelix.library.util.EasyRunnable;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiSearcher {
	private static final String TAG = "WifiSearcher";

	/**
	 * Message codes handled by mHandler on the main thread.
	 */
	private static final int MSG_SCANWIFH_RETURN_RESULT = 1; // 扫描结果返回
	private static final int MSG_SCANWIFI_ERROR_TIMEOUT = 2; // 扫描超时

	/**
	 * Passed in seconds to the condition wait in search.
	 */
	private static final int WIFI_SEARCH_TIMEOUT = 15; // 最大扫描时间（s）
	/*wifi扫描类
	 * 输入：上下文，扫描结果监听对象
	 * 扫描流程
	 * 1、关闭wifi热点并打开wifi
	 * 2、启动异步扫描,15秒后会中断扫描，返回超时错误。
	 * 扫描结果
	 * 1、如果成功，会返回wifi列表信息。
	 * 2、如果失败，会返回失败错误类型。
	 * */
	private Context mContext;
	private WifiManager mWifiManager;
	private WiFiScanReceiver mWifiReceiver;
	/**
	 * Starts true so the first search can claim it; false means a search is in progress.
	 */
	private boolean mIsWifiScanCompleted = true;
	private Lock mLock;
	private Condition mCondition;
	private ISearchWifiListener mISearchWifiListener;
	
	public void setmISearchWifiListener(ISearchWifiListener mISearchWifiListener) {
		this.mISearchWifiListener = mISearchWifiListener;
	}

	public enum ErrorType {
		SEARCH_WIFI_TIMEOUT, // 搜索超时
		NO_WIFI_FOUND; // 没有搜索到wifi
	}

	public interface ISearchWifiListener {
		// 搜索成功返回wifi列表
		public void onISearchWifiSuccess(List<ScanResult> listScanResults);

		// 搜索错误返回错误类型
		public void onISearchWifiFailed(ErrorType errorType);

		// 扫描过程完成
		public void onISearchFinish();
	}

	/**
	 * Bound to the main looper, so every listener callback fired from here runs on the main
	 * thread, not the scan thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCANWIFH_RETURN_RESULT:
				getWifiScanResult();
				break;
			case MSG_SCANWIFI_ERROR_TIMEOUT:
				if (mISearchWifiListener != null)
					mISearchWifiListener.onISearchWifiFailed(ErrorType.SEARCH_WIFI_TIMEOUT);
				break;
			}
		};

	};
	
	public WifiSearcher(Context context, ISearchWifiListener iSearchWifiListener) {
		mContext = context;
		mISearchWifiListener = iSearchWifiListener;
		mLock = new ReentrantLock();
		mCondition = mLock.newCondition();
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		mWifiReceiver = new WiFiScanReceiver();
	}
	
	//开始异步扫描，监听器会返回扫描结果
	//线程会扫描 WIFI_SEARCH_TIMEOUT 的时间，如果超时或者扫描到结果，会自动结束。
	public void search() {
		
		// Each call starts a new thread; the flag check below turns extra calls into silent
		// no-ops.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mLock.lock();
				try {
					// A search is already running, so this call returns without any listener
					// callback.
					if (!mIsWifiScanCompleted){
						Log.i(TAG, "!mIsWifiScanCompleted return");
						return;
					}
					mIsWifiScanCompleted = false;
				} finally {
					mLock.unlock();
				}
				// 1-1、如果wifi ap打开就关闭
				if (UtilWifi.getInstance().isWifiApEnabled(mContext)) {
					UtilWifi.getInstance().setWifiAp(mContext, false);
				}
				// 1-2、打开wifi开关
				if (!mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(true);
				}
				try {
					// The lock is held across register and startScan, so compliteSearch cannot
					// signal before await begins; await releases the lock while waiting.
					mLock.lock();
					mContext.registerReceiver(mWifiReceiver, new IntentFilter(
							WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
					// Already cleared when this search was claimed above; the receiver only
					// gets broadcasts once it is registered here.
					mIsWifiScanCompleted = false;
					mWifiManager.startScan();
					mCondition.await(WIFI_SEARCH_TIMEOUT, TimeUnit.SECONDS);
					// Flag still false means no results were handled within the wait, whether the
					// time ran out or a spurious wakeup occurred.
					if (!mIsWifiScanCompleted) {
						// 发送扫描超时的消息
						mHandler.sendEmptyMessage(MSG_SCANWIFI_ERROR_TIMEOUT);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					try {						
						// Exceptions are swallowed so that unlock and compliteSearch still run.
						mContext.unregisterReceiver(mWifiReceiver);
					} catch (Exception e) {						
					}
					mLock.unlock();
					// After a timeout or interrupt, this clears the search and posts
					// onISearchFinish. After success the flag is already true, so it does nothing.
					compliteSearch();
				}
			}
		}).start();
	}
	
	//完成一次搜索
	public void compliteSearch(){
		// Set only when this call flips the flag, so onISearchFinish is posted at most once per
		// search.
		boolean finished = false;
		try{
			mLock.lock();
			if (!mIsWifiScanCompleted) {
				mIsWifiScanCompleted = true;
				mCondition.signalAll();
				finished = true;
			}
			mLock.unlock();
		} finally{
			// The post happens after unlock, so the listener never runs while the lock is held.
			if(finished && mISearchWifiListener!=null){
				mHandler.post(new EasyRunnable(mISearchWifiListener) {
					
					@Override
					public void run() {
						((ISearchWifiListener)mObject1).onISearchFinish();
					}
				});
			}
		}
	}

	// 获取wifi扫描结果
	private void getWifiScanResult() {
		// With no listener, the results are dropped and the search ends through the waiting
		// thread's timeout path.
		if (mISearchWifiListener == null)
			return;
		List<ScanResult> scanResults = mWifiManager.getScanResults();
		if (scanResults.isEmpty()) {
			mISearchWifiListener.onISearchWifiFailed(ErrorType.NO_WIFI_FOUND);
		} else {
			mISearchWifiListener.onISearchWifiSuccess(scanResults);
		}
		// Runs on the main thread and wakes the scan thread before its wait expires.
		compliteSearch();
	}

	// wifi扫描广播接收器
	protected class WiFiScanReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			// Broadcasts arriving outside an active search are ignored.
			if (mIsWifiScanCompleted){
				return;
			}
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				mHandler.sendEmptyMessage(MSG_SCANWIFH_RETURN_RESULT);
			}
		}
	}
}
