/*
 * Base for fragments that search the network for a music-system device and then open
 * MainMediaActivity. mHandler drives the flow. MSG_START_MATCH_DEVICE starts a UDP search thread
 * that reports back through the same handler. Repeated search errors switch to a TCP search.
 * MSG_ENTER_MAIN_ACTIVITY fetches the device info and starts the activity. Subclasses see every
 * message first through onHandlerMessage.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppContext;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.util.ReqDevUtil;
import com.minelix.solo.util.SetupMusicSysDataMgr;

public abstract class OpenExistMuaicSysFragmentBase extends  BaseSupportFragmentExt implements ReqDevUtil.ISearchDevice{
	private static final String CLASS_NAME = "OpenExistMuaicSysFragmentBase";
	private static final String TAG = CLASS_NAME;
	protected boolean mIsMatchedDev = false;
	private ReqDevUtil.SearchDeviceThread mSearchDeviceThread = null;
	private ReqDevUtil.SearchTCPDeviceThread mSearchTCPDeviceThread = null;
	/**
	 * Passed to each new SearchDeviceThread; subclasses may change it before a search starts.
	 */
	protected int mSearchFlag = 4;
	private int UdpErrCount = 0;
	private boolean StartTCPSearch = false;
	protected static final int MSG_CHILE_BASE = 4;
	/**
	 * This shares the value 4 with MSG_CHILE_BASE, so a subclass message with what equal to 4 also
	 * triggers the jump.
	 */
	protected static final int MSG_ENTER_MAIN_ACTIVITY = MSG_CHILE_BASE;
	protected static final int MSG_START_MATCH_DEVICE = 1;
	protected static final int MSG_MATCHING_DEVICE = 2;
	protected static final int MSG_FINISH_MATCH_DEVICE = 3;
	protected Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Drops messages once the fragment is no longer valid, because the cases below use
			// getActivity.
			if(!isFragmentValid()) return;
			onHandlerMessage(msg);
			switch(msg.what){
			case MSG_START_MATCH_DEVICE:
				// The current device and the match flag are reset before each search. Resetting
				// StartTCPSearch lets the TCP fallback happen again.
				mAppContext.clearCurrentNetWorkMusicSysDev();
				mIsMatchedDev = false;
				mSearchDeviceThread = new ReqDevUtil.SearchDeviceThread(getActivity(), mHandler, MSG_FINISH_MATCH_DEVICE,mSearchFlag);
				mSearchDeviceThread.setmISearchDevice(OpenExistMuaicSysFragmentBase.this);
				mSearchDeviceThread.start();
				StartTCPSearch = false;
				break;
			case MSG_ENTER_MAIN_ACTIVITY:
				
				jumpMainMediaActivity();
				break;
			// UDP search error: fall back to a TCP search after repeated failures
			case ReqDevUtil.MSG_SEARCH_ERROR:
				if(StartTCPSearch)
				{
					break;
				}
				// No TCP fallback while the phone acts as the access point, or if it did so last
				// time.
				if(SetupMusicSysDataMgr.instance().ismIsPhoneAsAP())
				{
					break;
				}
				if(mAppConfig.getIsLastPhoneAsAp())
				{
					break;
				}
				UdpErrCount++;
				// Example: the third UDP error makes the count 3, starts the TCP thread and resets
				// the count. StartTCPSearch then makes the handler ignore further errors until the
				// next MSG_START_MATCH_DEVICE.
				if(UdpErrCount >= 3)
				{
					if(!StartTCPSearch)
					{
						UdpErrCount = 0;
						// The TCP thread reports with MSG_MATCHING_DEVICE and
						// MSG_TCP_SEARCH_FINISH. Neither has a case in this switch, so only
						// onHandlerMessage sees them.
						mSearchTCPDeviceThread = new ReqDevUtil.SearchTCPDeviceThread(getActivity(), mHandler, MSG_MATCHING_DEVICE,ReqDevUtil.MSG_TCP_SEARCH_FINISH);
						mSearchTCPDeviceThread.setmISearchDevice(OpenExistMuaicSysFragmentBase.this);
						mSearchTCPDeviceThread.start();
						StartTCPSearch = true;
					}
				}
				
				break;
			}
		};
	};

	protected void onHandlerMessage(Message msg) {
		
	}
	
	@Override
	void release() {
		super.release();
		if(mSearchDeviceThread!=null){
			mSearchDeviceThread.exitThread();
		}
		ReqDevUtil.setExitTCP(true);
	}

	/**
	 * Ensures a fragment instance starts MainMediaActivity at most once, even if the jump is
	 * requested again.
	 */
	private boolean isOpenMainMediaActivity = false;
	protected void jumpMainMediaActivity() {
	    //进入MainActivity
		ReqDevUtil.setExitTCP(true);
		// Queries the device at mQueryIpAddr on the default port and timeout. A success copies the
		// result into the setup manager's DeviceInfo2 and also stores it on the app context.
		// onError does nothing, so no activity opens and a later call can try again.
		BcsCommonRequest.getDeviceInfo2(new BcsConfig(mAppContext.mQueryIpAddr, AppContext.DEFAULT_QueryPort,AppContext.QUERY_TIMEOUT_DEFAULT),
        		null, new IBcsDataCallback<DeviceInfo2>() { 
            @Override
            public void onSuccess(DeviceInfo2 mDeviceInfo2) {
            	DeviceInfo2.copyData(mDeviceInfo2,SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2());
        		mAppContext.mDeviceInfo2 = mDeviceInfo2;
        		// getActivity can be null if the callback arrives after the fragment is detached.
        		if(!isOpenMainMediaActivity && getActivity() != null){
        			isOpenMainMediaActivity = true;
        	        
       		        Intent intent = new Intent();
       		        intent.setClass(getActivity(), MainMediaActivity.class);
       		        getActivity().startActivity(intent);
        		}
            }
            @Override
            public void onError(int errCode, String message) {
            }
        });
	}
	
	@Override
	public void onSelectOperatorFragmentBtnOk(int id) {
		super.onSelectOperatorFragmentBtnOk(id);
		// id is used as a handler message code, and -1 sends nothing; for example, 1 restarts the
		// device search.
		if(id!=-1){
			mHandler.sendEmptyMessage(id);	
		}
		checkAndExitSelectOperatorFragment();
	}
}
