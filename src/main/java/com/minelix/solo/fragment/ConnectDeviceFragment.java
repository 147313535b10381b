/*
 * Walks the phone through joining the music system's network and then finding that device by name,
 * with every step run as a message on the fragment's mHandler. initViews calls startByConnType to
 * queue the first step, and each case in onHandlerMessage queues the next one. The sequence is a
 * Wi-Fi join or the hotspot path, then repeated device matching, then an optional connection-info
 * query, then an optional hotspot close, and finally PROGRESS_FINISH. Search results arrive
 * through isNeedSearchNextDevice, which sets mIsMatchedDev for MSG_FINISH_MATCH_DEVICE to read. A
 * shared try counter (resetCommTryTimes, accuCommTryTimes, isExceedMaxTryTimes) limits retries,
 * and when it runs out the flow either gives up to ConnectOtherDeviceActivity or carries on as
 * matched.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceConnectionInfo;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.solo.ConnectOtherDeviceActivity;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.TextUtils;
import com.minelix.solo.util.UtilWifi;

import java.net.InetAddress;

public class ConnectDeviceFragment extends OpenExistMuaicSysFragmentBase {
    private final static String CLASS_NAME = "ConnectDeviceFragment";
	
	private static final String TAG = CLASS_NAME;

    /**
     * These codes share one switch in onHandlerMessage with the inherited match codes and the
     * UtilWifi result codes, so a new code needs a value distinct from all of them.
     */
    public static final int MSG_CLOSE_DEVICE_HOTSPOT = 10;
    private static final int MSG_SELECT_CONNECT_OTHER_DEVICE = 9;
    private static final int MSG_OPEN_PHONE_HOTSPOT = 8;
    private static final int MSG_HAVE_MATCHED_DEVICE  = 7; //找到了搜索的设备
    private static final int MSG_GET_DEV_CONNECTION  = 6; //获取当前连接
    private static final int MSG_CONNECT_WIFI = 5;
    /**
     * PROGRESS_FINISH is both a handler message and the step count that getProgress divides by.
     */
    private static final int PROGRESS_FINISH = 4; //手机已经成功连接到音乐系统
    /**
     * release() removes these codes from mHandler so queued steps do not fire after the fragment
     * is left. The UtilWifi result codes are not in this list.
     */
    private static final int[] ARRAY_HANDLER_MSG = {
    	MSG_START_MATCH_DEVICE, 
        MSG_FINISH_MATCH_DEVICE,  
        PROGRESS_FINISH,
        MSG_CONNECT_WIFI, 
        MSG_GET_DEV_CONNECTION,
        MSG_HAVE_MATCHED_DEVICE,
        MSG_OPEN_PHONE_HOTSPOT,
        MSG_MATCHING_DEVICE,
        MSG_SELECT_CONNECT_OTHER_DEVICE,
        MSG_CLOSE_DEVICE_HOTSPOT,
    };

    private static final int MAX_PROGRESS = 100;
    private TextView mTvTip1 = null;
    private TextView mTvOtherOption = null;
    
    /**
     * The SSID and password are copied from AppContext in initViews and are used both for the
     * Wi-Fi join and in the tip texts.
     */
    private String mConnSSID = "";
    private String mConnPwd = "";
    /**
     * isNeedSearchNextDevice compares each discovered devicename against this value with equals,
     * so it must be set before search results arrive.
     */
    private String mConnDevName = "";
    private String mNickName = "";
    public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}
	private AppContext mAppContext = null;
	private AppConfig mAppConfig = null;
    
    private ImageView mImageViewLoading = null;
    private AnimationDrawable mLoadingAnim;

    private OpenExistMusicSysActivity.IProcessChildFragmentMsg mIProcessChildFragmentMsg = null;
    
	public String getmConnDevName() {
		return mConnDevName;
	}
	public void setmConnDevName(String mConnDevName) {
		this.mConnDevName = mConnDevName;
	}

	/**
	 * Views, config and credentials are all read before startByConnType runs, because the queued
	 * steps use mTvTip1, mAppConfig and mConnSSID. The cast assumes the loading image's background
	 * in the layout is an AnimationDrawable.
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);

		mTvTip1  = (TextView) view.findViewById(R.id.tip1_fragment_connect_device);
        mTvOtherOption = (TextView)view.findViewById(R.id.tv_otheroption_fragment_connect_device);
        mTvOtherOption.setOnClickListener(mOnViewClickListener);
        mTvOtherOption.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvOtherOption.getPaint().setAntiAlias(true);

        mAppContext = AppContext.getInstance();
        mAppConfig = AppConfig.getAppConfig(this.getActivity());

        mImageViewLoading = (ImageView)view.findViewById(R.id.imageview_loading_fragment_connect_device);
        mLoadingAnim = (AnimationDrawable)mImageViewLoading.getBackground();
	        
        mConnSSID = mAppContext.mStrWifiName;
        mConnPwd = mAppContext.mStrWifiPassword;
          
        resetCommTryTimes();
        //判断是直接连接手机热点还是使用向导配置网络
        startByConnType();
	}

	/**
	 * When true, MSG_CONNECT_WIFI skips the Wi-Fi join and goes straight to querying the device's
	 * connection info.
	 */
	private boolean mIsStartGetDeviceConnection = false;
	public void setmIsStartGetDeviceConnection(boolean mIsStartGetDeviceConnection) {
		this.mIsStartGetDeviceConnection = mIsStartGetDeviceConnection;
	}


	/**
	 * The click is routed through mHandler, so it passes the isFragmentValid check in
	 * onHandlerMessage before leaving the screen.
	 */
	View.OnClickListener mOnViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_otheroption_fragment_connect_device) {
                mHandler.sendEmptyMessage(MSG_SELECT_CONNECT_OTHER_DEVICE);
            }
        }
    }; 
    
    /**
     * release() runs first so queued steps are cleared before this activity finishes and the
     * other-device screen opens.
     */
    private void ConnectOtherDevice(){
		release();
    	Intent intent = new Intent();
		intent.setClass(getActivity(), ConnectOtherDeviceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		getActivity().finish();
    }
    
    /**
     * A phone-hotspot route opens the hotspot path and a third-party hotspot route joins Wi-Fi.
     * Any other route type falls back to the choice stored in AppConfig from the last setup.
     */
    private void startByConnType(){
        if (SetupMusicSysDataMgr.instance().getmRouteType() == SetupMusicSysDataMgr.ROUTE_TYPE_PHONE_HOTPOT){
        	//直接连接手机热点的操作方式
            mHandler.sendEmptyMessage(MSG_OPEN_PHONE_HOTSPOT);
        }else if (SetupMusicSysDataMgr.instance().getmRouteType() == SetupMusicSysDataMgr.ROUTE_TYPE_THIRE_HOTPOT){
        	//跳转到向导配置网络的操作步骤
            mHandler.sendEmptyMessage(MSG_CONNECT_WIFI);
        }else{
	        if(mAppConfig.getIsLastPhoneAsAp()){
	            mHandler.sendEmptyMessage(MSG_OPEN_PHONE_HOTSPOT);
			}else{
				mHandler.sendEmptyMessage(MSG_CONNECT_WIFI);
			}
        }
    }

    /**
     * This maps a step number to a percentage: time 1 gives 0, time 3 gives 100*2/4 = 50, and time
     * 4 (PROGRESS_FINISH) gives 100. time 6 would give 100*5/4 = 125.
     */
    private int getProgress(int time) {
        int dx = 0;
        if (time == PROGRESS_FINISH) {
            dx = 100;
        } else {
            dx = (MAX_PROGRESS * Math.max(0, time - 1)) / PROGRESS_FINISH;
        }

        return Float.valueOf(dx).intValue();
    }

    private void setProgressTips(String tips) {
    }

    /**
     * mTvTip1 stays null until initViews has run, so a message handled earlier only skips the text
     * update.
     */
    private void setmTvTip1(String tips){
        if (mTvTip1 != null) {
        	mTvTip1.setText(tips);
        }    	
    }
    
    /**
     * The base class handles the message first. After that, nothing in this switch runs once the
     * fragment is no longer valid, so late messages are dropped.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
    	super.onHandlerMessage(msg);
    	
		if(!isFragmentValid()) {
			return;
		}
    	
        String strMsg;
        switch(msg.what) {
            case MSG_START_MATCH_DEVICE: //更新进度
                setmTvTip1(getString(R.string.connecting)+getString(R.string.audio)+" "+mNickName);
                setProgressTips(getString(R.string.connect)+getString(R.string.audio)+" "+mNickName+"...");
            	break;

            case MSG_MATCHING_DEVICE: //显示搜索进度提示
                setProgressTips((String) msg.obj);
                break;
            
            // On a miss, one try is counted. Once the limit is passed the user is sent to the
            // other-device screen; otherwise matching restarts after 500 ms. The isAdded check
            // covers the fragment being detached during that delay.
            case MSG_FINISH_MATCH_DEVICE: //匹配设备
            	if (mIsMatchedDev) {
            		setProgressTips(getResources().getString(R.string.match_device)+getResources().getString(R.string.success));
            		mHandler.sendEmptyMessage(MSG_HAVE_MATCHED_DEVICE);
            		setProgressTips(getResources().getString(R.string.connecting));
            	}else {
            		accuCommTryTimes();
            		if (isExceedMaxTryTimes()) {
            			ConnectOtherDevice();
            		}else {
            			setProgressTips(getResources().getString(R.string.repeat)+getResources().getString(R.string.match_device)+"...");
            			Runnable myRunnable = new Runnable() {
            				public void run() {
            					if (isAdded() == false) {
            						return;
            					}
            					mHandler.sendEmptyMessage(MSG_START_MATCH_DEVICE);
            				}
            			};
            			mHandler.postDelayed(myRunnable, 500);
            		}
            	}
            	break;

            case MSG_CONNECT_WIFI:
            	//判断是否直接获取无线连接状态
            	if(!mIsStartGetDeviceConnection)
            		startConnWifi();
            	else
            		mHandler.sendEmptyMessage(MSG_GET_DEV_CONNECTION);
            	break;
            	
            // On a connected status, the password the device reports replaces the one in
            // AppContext before the flow moves on. A non-connected status is treated as an error
            // unless the tries are already exhausted. onError counts a try and then either
            // proceeds as matched or re-queries at once with no delay, so repeated failures keep
            // adding one per round until the limit is passed.
            case MSG_GET_DEV_CONNECTION: //获取音乐系统当前连接的无线信息
            	setmTvTip1(getString(R.string.connect)+getString(R.string.audio)+" "+mNickName);
            	BcsCommonRequest.getDeviceConnectionInfo(new BcsConfig(mAppContext.mQueryIpAddr,
						AppContext.mQueryPort, AppContext.QUERY_TIMEOUT_DEFAULT), null,
						new IBcsDataCallback<DeviceConnectionInfo>() {
							@Override
							public void onSuccess(DeviceConnectionInfo result) {
								if (result.connectStatus == DeviceConnectionInfo.CONNECT_STATUS.connected) {
									mAppContext.mStrWifiPassword = result.password;
									mHandler.sendEmptyMessage(MSG_HAVE_MATCHED_DEVICE);
								}else{
									if(isExceedMaxTryTimes()){
										mHandler.sendEmptyMessage(MSG_HAVE_MATCHED_DEVICE);
									}else{
										onError(0, null);
									}
								}
							}
							@Override
							public void onError(int id, String msg) {
								if (!isAdded()) {
									return;
								}
								accuCommTryTimes();
								if(isExceedMaxTryTimes()){
									mHandler.sendEmptyMessage(MSG_HAVE_MATCHED_DEVICE);
								}else{
									setProgressTips(getString(R.string.get)+getString(R.string.audio)+getString(R.string.connect)
											+getString(R.string.infomation)+"\n"+getString(R.string.fail));
									mHandler.sendEmptyMessage(MSG_GET_DEV_CONNECTION);
								}
							}
						});
            	break;
            
            // The other-option link is hidden here so the user cannot switch devices once a match
            // is reached. The device hotspot is closed first only when SetupMusicSysDataMgr asks
            // for it.
            case MSG_HAVE_MATCHED_DEVICE:
            	if (mTvOtherOption != null)
            		mTvOtherOption.setVisibility(View.INVISIBLE);
            	if(!SetupMusicSysDataMgr.instance().ismIsNeedCloseDeviceHotspot()){
	            	strMsg = getString(R.string.connect)+getString(R.string.audio)+" "+mNickName+" "+getString(R.string.success);
	            	setmTvTip1(strMsg);
	                mHandler.sendEmptyMessage(PROGRESS_FINISH);
            	}else{
            		mHandler.sendEmptyMessage(MSG_CLOSE_DEVICE_HOTSPOT);
            	}
            	break;
            // Both callbacks show the same success tip and finish, so a failed hotspot close does
            // not stop the setup. The flag is cleared right after the request is sent, before any
            // reply, so a later MSG_HAVE_MATCHED_DEVICE goes straight to PROGRESS_FINISH.
            case MSG_CLOSE_DEVICE_HOTSPOT:
            	BcsCommonRequest.closeHotspot(new BcsConfig(mAppContext.mQueryIpAddr,
						AppContext.mQueryPort, AppContext.QUERY_TIMEOUT_DEFAULT), null,
						new IBcsDataCallback<DeviceResultInfo>() {
							@Override
							public void onSuccess(DeviceResultInfo result) {
								setmTvTip1(getResources().getString(R.string.config)+getString(R.string.success));
				            	mHandler.sendEmptyMessage(PROGRESS_FINISH);
							}
							@Override
							public void onError(int id, String msg) {
								setmTvTip1(getResources().getString(R.string.config)+getString(R.string.success));
				            	mHandler.sendEmptyMessage(PROGRESS_FINISH);
							}
						});
            	SetupMusicSysDataMgr.instance().setmIsNeedCloseDeviceHotspot(false);
            	break;
            	
            case MSG_OPEN_PHONE_HOTSPOT:
            	openPhoneHotspot();
                break;
            	
            case MSG_SELECT_CONNECT_OTHER_DEVICE:
            	ConnectOtherDevice();
                break;
            // The UtilWifi connect watcher is stopped before matching starts, so it sends no
            // further results.
            case UtilWifi.MSG_CONNECT_WIFIHOST_SUCCESS: //连接无线网络成功
            	strMsg = getResources().getString(R.string.connect)+mConnSSID+getResources().getString(R.string.success);
            	setProgressTips(strMsg);
            	stopConnWifi();
            	mHandler.sendEmptyMessage(MSG_START_MATCH_DEVICE);
                break;

            // The tip is chosen by code: timeout gives connect+timeout, fail gives connect+fail,
            // and the local Wi-Fi error gives connect+config+fail. Name mismatch falls to the last
            // branch, connect+fail. After 500 ms an operator choice is shown whose retry button
            // re-sends MSG_CONNECT_WIFI.
            case UtilWifi.MSG_SET_LOCAL_WIFI_ERROR:
            case UtilWifi.MSG_COMMECT_WIFIHOST_MISMATCH_NAME:
            case UtilWifi.MSG_CONNECT_WIFIHOST_TIMEOUT:
            case UtilWifi.MSG_CONNECT_WIFHHOST_FAIL:
            	// character:connect network fault,please check if the network is accessible
            	strMsg = msg.what == UtilWifi.MSG_CONNECT_WIFIHOST_TIMEOUT ? getResources().getString(R.string.connect)+getResources().getString(R.string.timeout) :
            		msg.what == UtilWifi.MSG_CONNECT_WIFHHOST_FAIL ? getResources().getString(R.string.connect)+getResources().getString(R.string.fail) : 
            		msg.what == UtilWifi.MSG_SET_LOCAL_WIFI_ERROR ? getResources().getString(R.string.connect)+getString(R.string.config)+getResources().getString(R.string.fail) :
            			getResources().getString(R.string.connect)+getResources().getString(R.string.fail);
            	stopConnWifi();
                // The delayed Runnable captures this final copy of the tip.
                final String finalTip = strMsg;
                
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(isFragmentValid()){
                        	showSelectOperatorFragment("",finalTip, getString(R.string.retry), MSG_CONNECT_WIFI);	
                        }
                    }
                };

                mHandler.postDelayed(runnable, 500);
            	break;
            default:
            	break;
        }
    }
    
	public boolean isMatchDevice() {
		return mIsMatchedDev;
	}

	public OpenExistMusicSysActivity.IProcessChildFragmentMsg getmIProcessChildFragmentMsg() {
		return mIProcessChildFragmentMsg;
	}

	public void setmIProcessChildFragmentMsg(OpenExistMusicSysActivity.IProcessChildFragmentMsg mIProcessChildFragmentMsg){
		this.mIProcessChildFragmentMsg = mIProcessChildFragmentMsg;
	}
	
	/**
	 * The join result comes back to mHandler as one of the UtilWifi codes handled above. A false
	 * return from connectWifiHost is turned into MSG_CONNECT_WIFHHOST_FAIL, so it follows the same
	 * failure path.
	 */
	private void startConnWifi(){
        String strMsg = getResources().getString(R.string.connect)+getResources().getString(R.string.network)+
        		" "+mConnSSID+" ...";
        setProgressTips(strMsg);
        strMsg = getResources().getString(R.string.connect)+getResources().getString(R.string.network)+
        		" "+mConnSSID;
        setmTvTip1(strMsg);        
        mSearchFlag = 4;
        if(!UtilWifi.getInstance().connectWifiHost(this.getActivity(), mHandler, mConnSSID, mConnPwd)){
            mHandler.sendEmptyMessage(UtilWifi.MSG_CONNECT_WIFHHOST_FAIL);
        }
	}
	private void stopConnWifi(){
		UtilWifi.getInstance().stopConnectWifiHost();
	}

	/**
	 * No network is joined on this path: only the tips and mSearchFlag are set, and matching
	 * starts straight away.
	 */
	private void openPhoneHotspot(){
        String strMsg = getResources().getString(R.string.open)+" "+mConnSSID+"...";
        setProgressTips(strMsg);
        strMsg = getResources().getString(R.string.open)+" "+mConnSSID;
        setmTvTip1(strMsg);
        mSearchFlag = 8;
		mHandler.sendEmptyMessage(MSG_START_MATCH_DEVICE); 
	}
    @Override
    public void onResume() {
        super.onResume();
        // The loading animation runs only between onResume and onStop.
        if (mLoadingAnim != null){
        	mLoadingAnim.start();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (mLoadingAnim != null){
        	mLoadingAnim.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * The base release runs first, then this fragment's own queued codes are removed from
     * mHandler.
     */
    @Override
    void release(){
        super.release();
        clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
    }
    
    public String getConnectNickName() {
        return mNickName;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_connect_device;
    }

	@Override
	public String getFragmentName() {
		return CLASS_NAME;
	}

	/**
	 * This turns a search tick into progress text with nDotCount dots after the nickname; a
	 * negative count is clamped to zero. The text is sent through mHandler as MSG_MATCHING_DEVICE
	 * rather than set directly.
	 */
	@Override
	public void showSearchDeviceState(int nDotCount) {
		if (!isAdded()) {
            return;
        }
        Message msg;
        nDotCount = Math.max(0, nDotCount);
        msg = mHandler.obtainMessage();
        msg.what = MSG_MATCHING_DEVICE;
        msg.obj = getString(R.string.connect)+getString(R.string.audio)+" "+mNickName + TextUtils.getDotString(nDotCount);
        mHandler.sendMessage(msg);
	}
	
		//处理设备故障选择操作
	@Override
	public void onSelectOperatorFragmentExit() {
		// Leaving the failure choice backs out of the whole activity.
		this.getActivity().onBackPressed();
	}

	//搜索和当前连接的设备，返回是否需要继续搜索
	@Override
	public boolean isNeedSearchNextDevice(DeviceInfo2 devInfo,
			InetAddress adressAPIp) {
        // The return value stops the search (false) once the fragment is gone or the named device
        // is found. It continues (true) for every other device, including a null devInfo.
        if (!isAdded()) {
            return false;
        }
        boolean bNeedSearchNext = true;
        if (!isShowed() || isViewDestroyed()) {
            return false;
        }
        if (devInfo != null) {
        	// On a match, AppContext takes the device's connection parameters and AP address, and
        	// mIsMatchedDev is set for MSG_FINISH_MATCH_DEVICE to read. Tip updates are posted to
        	// mHandler and check isFragmentValid again when they run.
        	if (devInfo.devicename.equals(mConnDevName)) {
        		mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isFragmentValid()) {
				            return;
				        }
	                    String strMsg = getResources().getString(R.string.match_device)+getResources().getString(R.string.success);
						setProgressTips(strMsg);
					}
        		});
				mAppContext.updateDeviceConnectParam(devInfo, adressAPIp);
        		mIsMatchedDev = true;
        		bNeedSearchNext = false;
			}else {
        		mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isFragmentValid()) {
				            return;
				        }
						String strMsg = getResources().getString(R.string.match_device)+"...";
						setProgressTips(strMsg);
					}
        		});
			}
        }
		return bNeedSearchNext;
	}
}
