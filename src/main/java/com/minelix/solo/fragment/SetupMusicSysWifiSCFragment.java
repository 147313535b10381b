/*
 * Runs the Wi-Fi provisioning step of setup. On view creation it reads the phone's current SSID,
 * BSSID and the password saved for that SSID, then starts WifiSimpleConfig. If the user presses
 * Next before success, it also starts SinVoiceConfig sound configuration with the same
 * credentials. Both result handlers share the mConnectSuccess flag, so only the first success
 * reaches onConnectSuccess, which queries DeviceInfo2 from the reported device address, records
 * connection parameters and then shows DeviceinfoFragment for naming or jumps to
 * MainMediaActivity. Failures go through connectFail, and the naming step reports back through
 * mHandler with MSG_SETDEVICEINFO_SUCCESS.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceEncriptInfo;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.framework.OnBackPressedListener;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.network.AddrUtil;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.SetupMusicSysWifiSCActivity;
import com.minelix.solo.sinvoice.SinVoiceConfig;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.UtilWifi;
import com.minelix.solo.wifisimpleconfig.WifiSimpleConfig;

import java.net.InetAddress;

import org.json.JSONObject;

/**
 * 安装引导，Wi-Fi 配网步骤
 */
public class SetupMusicSysWifiSCFragment extends SetupMusicSysBaseSupportFragment
{
    private static final String CLASS_NAME = "SetupMusicSysWifiSCFragment";
    /**
     * Handled by mHandler by finishing the host activity.
     */
    private static final int MSG_FINISH = 1;
    /**
     * Message code passed to DeviceinfoFragment.setDeviceNickName; mHandler answers it by syncing
     * the nickname and jumping to the main screen.
     */
    private static final int MSG_SETDEVICEINFO_SUCCESS = 1001;
    private static String TAG = "SetupMusicSysWifiSC...";

    private TextView mTip1;
    private TextView mTip2;
    private TextView mTitle;
    private DeviceinfoFragment mDeviceInfoFragment = null;
    private RetryWiFiSetFragemnt mRetryWifiSetfragment = null;
    private ImageView mImageView = null;

    /**
     * Set only after the DeviceInfo2 query succeeds. It switches Next from starting sound
     * configuration to submitting the nickname, and gates MSG_SETDEVICEINFO_SUCCESS.
     */
    private boolean mCurrentConfigSuccess = false;

    /**
     * Message codes that release() removes from mHandler and mHandlerSimpleConfig.
     */
    private static final int[] ARRAY_HANDLER_MSG =
    { 1, 2, 1, 2};

    private Button btn_handset;
    private LinearLayout layout_handset;

    private boolean isShowHandSetView = false;

    private String mBssid;
    private String mSSid;
    private String mPwd;
    /**
     * Credentials stored into AppContext through updateCurrentConnectWifiInfo on success; both
     * lookup paths in initAllView set them.
     */
    private String mCurSSID;
    private String mCurWifiPwd;
    private InetAddress mHostAdr;

    /**
     * Steps the key hint image every 250 ms through normal, half, full and half again. The loop
     * ends when mTip1 turns INVISIBLE or when message 1 is removed.
     */
    private Handler mSwitchImageHandler = new Handler(){
        int[] mImages = new int[]{
            R.drawable.press_wifi_connect_key_nomal,
            R.drawable.press_wifi_connect_key_half_red,
            R.drawable.press_wifi_connect_key_full_red,
            R.drawable.press_wifi_connect_key_half_red
        };
        int index = 0;
        @Override
        public void handleMessage(Message msg) {
            // Once onClickNext hides the first tip, the handler returns without rescheduling, so
            // the cycle stops by itself.
            if (mTip1 != null && mTip1.getVisibility() == View.INVISIBLE) {
                return;
            }
            // Wraps after the fourth image: index runs 0,1,2,3, reaches 4, resets to 0.
            if (index >= mImages.length){
                index =0;
            }
            if (mImageView!=null)
                mImageView.setImageResource(mImages[index]);
            index++;
            super.sendEmptyMessageDelayed(1,250);
        }
    };

    private WifiSimpleConfig mWifiSimpleConfig = null;

    private ImageView mWaitImageView;

    public SetupMusicSysWifiSCFragment() {
        super();
        Log.i(TAG, "SetupMusicSysWifiSCFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        initAllView(view);
    }

    private AnimationDrawable mLoadingAnim = null;

    public void initAllView(View view) {
        Log.i(TAG, "initViews");

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Sets music volume to 30% of the maximum, truncated; a maximum of 15 gives (int)4.5 = 4.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*0.3), 0);

        // JSONObject.get throws when no password is saved for the SSID, and the cast throws for a
        // non-string value; either case lands in the catch. The catch repeats the lookup but
        // updates only mCurSSID and mCurWifiPwd. If that also throws, the activity finishes and
        // the method returns before any view is bound.
        try {
            AppConfig appConfig = AppConfig.getAppConfig(getActivity());
            UtilWifi utilWifi = UtilWifi.getInstance();
            JSONObject passwords = appConfig.getWifiPasswords();

            mSSid = utilWifi.getConnectWifiSsid(getActivity());
            mBssid = utilWifi.getConnectWifiBssid(getActivity());
            mPwd = (String) passwords.get(mSSid);
            mCurSSID = mSSid;
            mCurWifiPwd = mPwd;
            // Results from simple config arrive on mHandlerSimpleConfig.
            mWifiSimpleConfig = WifiSimpleConfig.getInstance(getActivity(), mHandlerSimpleConfig);
            mWifiSimpleConfig.startConfig(mSSid, mBssid, mPwd);
        }catch (Exception e){
            Log.e(TAG, "e = " + e);

            try{
                AppConfig appConfig = AppConfig.getAppConfig(getActivity());
                UtilWifi utilWifi = UtilWifi.getInstance();
                JSONObject passwords = appConfig.getWifiPasswords();

                String curSSID = utilWifi.getConnectWifiSsid(getActivity());
                String curBssid = utilWifi.getConnectWifiBssid(getActivity());
                String curWifiPwd = (String) passwords.get(curSSID);
                mCurSSID = curSSID;
                mCurWifiPwd = curWifiPwd;
                mWifiSimpleConfig = WifiSimpleConfig.getInstance(getActivity(), mHandlerSimpleConfig);
                mWifiSimpleConfig.startConfig(curSSID, curBssid, curWifiPwd);
            }
            catch (Exception exception) {
                getActivity().finish();
                return;
            }
        }

        mTitle = (TextView)view.findViewById(R.id.title);
        mTip1 = (TextView) view.findViewById(R.id.setup_musicsys_step_init_tips1);
        mTip2 = (TextView) view.findViewById(R.id.setup_musicsys_step_init_tips2);
        mImageView = (ImageView) view.findViewById(R.id.img_setup_musicsys_step_init_tips);
        mWaitImageView = (ImageView) view.findViewById(R.id.img_setup_musicsys_wait);

        // Starts the hint image cycle described at mSwitchImageHandler.
        mSwitchImageHandler.sendEmptyMessageDelayed(1,250);

        mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
            @Override
            public void onClickPrev() {
                // Releases any running sound configuration before leaving the step.
                if (mSinVoiceConfig != null) {
                    mSinVoiceConfig.releaseResource();
                }

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onClickNext() {
                // Before success, Next starts sound configuration with BSSID, SSID and password
                // joined by newlines. It then hides Next, swaps tips and title, shows the manual
                // option, stops the image cycle and starts the loading animation from the wait
                // image's background.
                if (!mCurrentConfigSuccess) {
                    //启用声波配网

                    mSinVoiceConfig = new SinVoiceConfig();
                    mSinVoiceConfig.startConfig(
                        mBssid + "\n" + mSSid + "\n" + mPwd,
                        getActivity(),
                        mHandlerSinVoiceConfig
                    );
                    if (mBottonBar != null) {
                        mBottonBar.setNextBtnVisible(false);
                        mBottonBar.setNextBtnEnabled(false);
                    }

                    mTip1.setVisibility(View.INVISIBLE);
                    mTip2.setVisibility(View.VISIBLE);
                    mTitle.setText(R.string.wait_wifi_auto_config);

                    layout_handset.setVisibility(View.VISIBLE);

                    mSwitchImageHandler.removeMessages(1);
                    mImageView.setVisibility(View.GONE);
                    mWaitImageView.setVisibility(View.VISIBLE);
                    mLoadingAnim = (AnimationDrawable) mWaitImageView.getBackground();
                    mLoadingAnim.start();
                }
                else
                {
                    // After success, Next hands nickname submission to DeviceinfoFragment, which
                    // reports through mHandler. Next is disabled only when that call returns true.
                    if (mDeviceInfoFragment.setDeviceNickName(mHandler, MSG_SETDEVICEINFO_SUCCESS, -1))
                    {
                        mBottonBar.setNextBtnEnabled(false);
                    }
                }
            }

            @Override
            public void onClickOk() {

            }
        });

        // Bound after the listener is registered but before any click can occur, so onClickNext
        // sees layout_handset non-null.
        layout_handset = (LinearLayout) view.findViewById(R.id.layout_handset);
        btn_handset = (Button) view.findViewById(R.id.btn_handset);

        btn_handset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHandSetView();
            }
        });

    }

    /**
     * Replaces this step with the manual retry fragment, which reuses the same bottom bar.
     */
    private void showHandSetView(){
        RetryWiFiSetFragemnt fragment = new RetryWiFiSetFragemnt();
        fragment.setBottomBar(mBottonBar);
        replaceNewFragment(fragment);
    }

    /**
     * Points the MPD and BCS request singletons at the device address, then opens
     * MainMediaActivity. Without a naming fragment it launches only while this fragment's activity
     * and view are alive; otherwise it launches from the naming fragment's activity.
     */
    protected void jumpMainMediaActivity()
    {
        MpdCommonRequest.getInstance().setIpPort(mAppContext.mAddrDevice.getHostAddress(), AppContext.mMpdPort);
        BcsCommonRequest.getInstance().setIpPort(mAppContext.mAddrDevice.getHostAddress(), AppContext.mQueryPort);
        // 跳转到Main Activity
        Intent intent = new Intent();
        if (mDeviceInfoFragment == null)
        {
            if (getActivity() != null && !isViewDestroyed())
            {
                intent.setClass(getActivity(), MainMediaActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }
        else
        {
            intent.setClass(mDeviceInfoFragment.getActivity(), MainMediaActivity.class);
            mDeviceInfoFragment.getActivity().startActivity(intent);
            mDeviceInfoFragment.getActivity().finish();
        }
    }

    /**
     * Finishes the host activity with RESULT_CODE_WIFI_SC_FAIL as its result.
     */
    public void stopSimpleConfig() {
        getActivity().setResult(SetupMusicSysWifiSCActivity.RESULT_CODE_WIFI_SC_FAIL);
        getActivity().finish();
    }

    private void connectFail() {
        if (mSinVoiceConfig != null) {
            mSinVoiceConfig.releaseResource();
        }

        // Post-increment on a counter kept on mAppContext, not in this fragment. The first failure
        // tests 0 < 1, finishes with the fail result and leaves the count at 1. A later failure
        // tests 1 < 1, which is false, so it shows the manual retry view.
        if (mAppContext.TryWifiSettingCount++ < 1) {
            if (getActivity() != null) {
                stopSimpleConfig();
            }
        } else {
            showHandSetView();
        }
    }

    /**
     * Sound configuration results share mConnectSuccess with the simple-config handler, so
     * whichever reports success first proceeds. Failures are ignored once the view is destroyed.
     */
    private Handler mHandlerSinVoiceConfig = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SinVoiceConfig.CONNECT_SUCCESS:
                    if (mConnectSuccess) {
                        return;
                    }
                    mConnectSuccess = true;
                    onConnectSuccess(msg);
                    break;
                case SinVoiceConfig.CONNECT_TIMEOUT:
                case SinVoiceConfig.CONNECT_FAIL:
                    if (!mIsViewDestroyed) {
                        connectFail();

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private boolean mConnectSuccess = false;
    /**
     * On success it also releases any sound configuration that is running. Timeout and failure go
     * straight to connectFail.
     */
    private Handler mHandlerSimpleConfig = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WifiSimpleConfig.CONNECT_SUCCESS:
                    if (mConnectSuccess) {
                        return;
                    }
                    mConnectSuccess = true;

                    if (mSinVoiceConfig != null) {
                        mSinVoiceConfig.releaseResource();
                    }
                    onConnectSuccess(msg);
                    break;
                case WifiSimpleConfig.CONNECT_TIMEOUT:
                case WifiSimpleConfig.CONNECT_FAIL:
                    connectFail();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * msg.obj must be the device's InetAddress. The address is stored in SetupMusicSysDataMgr and
     * read back with the setup port to build the BcsConfig. A failed DeviceInfo2 query finishes
     * the activity.
     */
    private void onConnectSuccess(Message msg){
        if (mIsViewDestroyed) {
            return;
        }

        mHostAdr = (InetAddress) msg.obj;
        SetupMusicSysDataMgr.instance().setmSetupQueryIpAddr(mHostAdr.getHostAddress());

        String ip = SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr();
        int port = SetupMusicSysDataMgr.instance().getmSetupQueryPort();

        BcsCommonRequest.getDeviceInfo2(new BcsConfig(ip,port,AppContext.QUERY_TIMEOUT_DEFAULT), null, new IBcsDataCallback<DeviceInfo2>(){

            @Override
            public void onError(int i, String s) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onSuccess(DeviceInfo2 data) {
                dismissBusyViewFragment();

                resetCommTryTimes();

                // Simple configuration is finished once the device answers, so its singleton is
                // released here.
                WifiSimpleConfig.releaseInstance();
                mCurrentConfigSuccess = true;
                // Saves the device info for the MSG_SETDEVICEINFO_SUCCESS nickname comparison and
                // updates AppContext with the device, phone address and Wi-Fi credentials.
                SetupMusicSysDataMgr.instance().setmSetupDeviceInfo2(data);
                AppContext.getInstance().putCurrentNetWorkMusicSysDev(data, mHostAdr, AddrUtil.getIpAddress());
                mAppContext.mAddrPhone = AddrUtil.getIpAddress();
                mAppContext.updateDeviceConnectParam(data, mHostAdr);
                mAppContext.updateCurrentConnectWifiInfo(mCurSSID,mCurWifiPwd);
                MpdCommonRequest.getInstance().setIpPort(mAppContext.mAddrDevice.getHostAddress(), AppContext.mMpdPort);
                BcsCommonRequest.getInstance().setIpPort(mAppContext.mAddrDevice.getHostAddress(), AppContext.mQueryPort);

                // Tells the device to leave configuration mode; both outcomes are ignored.
                BcsCommonRequest.exitSimpleConfig(new IBcsDataCallback<DeviceEncriptInfo>() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess(DeviceEncriptInfo data) {
                    }
                });


                // Devices whose nickname contains the minelix_soundbox string go to the naming
                // step; others jump straight to the main screen. nickname must be non-null.
                if (data.nickname.contains(mAppContext.getString(R.string.minelix_soundbox))) {
                    mDeviceInfoFragment = new DeviceinfoFragment();
                    mDeviceInfoFragment.setBottomBar(mBottonBar);
                    if (mDeviceInfoFragment != null) {
                        // If the query address equals AppContext.DEFAULT_QueryIpAddr, the device
                        // hotspot is flagged to be closed.
                        if (SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr().equals(AppContext.DEFAULT_QueryIpAddr)) {
                            SetupMusicSysDataMgr.instance().setmIsNeedCloseDeviceHotspot(true);
                        }

                        mBottonBar.setNextBtnEnabled(true);
                        mBottonBar.setNextBtnVisible(true);

                        replaceNewFragment(mDeviceInfoFragment); // 命名服务
                    }
                } else {
                    jumpMainMediaActivity();
                }

            }
        });
    }

    /**
     * Releases sound configuration on back and returns false; it is registered in onResume.
     */
    private OnBackPressedListener mOnBackPressListener = new OnBackPressedListener() {

        @Override
        public boolean onBackPressed() {
            if (mSinVoiceConfig != null) {
                mSinVoiceConfig.releaseResource();
            }

            return false;
        }
    };

    private SinVoiceConfig mSinVoiceConfig;
    /**
     * MSG_FINISH finishes the activity. For MSG_SETDEVICEINFO_SUCCESS, the nickname is copied only
     * when it differs and is non-empty; the copy broadcasts UpdateDeviceNickname, marks the info
     * as fetched and saves the last nickname. For example, current "A" and setup "B" copies B,
     * while setup "" skips the copy. Either way the handler then jumps to the main screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH: {
                    getActivity().finish();
                    break;
                }
                case MSG_SETDEVICEINFO_SUCCESS:
                {
                    if (true == mCurrentConfigSuccess)
                    {
                        if (!mAppContext.mDeviceInfo2.nickname
                            .equals(
                                SetupMusicSysDataMgr.instance()
                                    .getmSetupDeviceInfo2()
                                    .nickname)
                            && !SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().nickname.isEmpty())
                        {
                            mAppContext.mDeviceInfo2.nickname
                                = SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().nickname;
                            Intent intent = new Intent(
                                "com.minelix.solo.TitleBarFragment.UpdateDeviceNickname");
                            mDeviceInfoFragment.getActivity().sendBroadcast(intent);
                            SetupMusicSysDataMgr.instance().setmIsHasGetDeviceInfo(true);
                            mAppConfig.setLastConnectDeviceNickName(mAppContext.mDeviceInfo2.nickname);
                        }
                        jumpMainMediaActivity();
                    }
                    else
                    {
                        Log.d(TAG, "receive MSG_SETDEVICEINFO_SUCCESS but not config success");
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the back listener on every resume.
        mSupportFragmentManage.addOnBackPressedListener(mOnBackPressListener);
    }

    @Override
    public void onStop() {
        // Stops the loading animation that onClickNext started.
        if (mLoadingAnim!=null)
            mLoadingAnim.stop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees sound configuration resources once the view is gone.
        if (mSinVoiceConfig != null) {
            mSinVoiceConfig.releaseResource();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the image cycle, releases the WifiSimpleConfig singleton if this fragment obtained
        // it, and drops pending sound configuration messages.
        mSwitchImageHandler.removeMessages(1);
        if (mWifiSimpleConfig != null)
        {
            WifiSimpleConfig.releaseInstance();
        }
        mHandlerSinVoiceConfig.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    void release() {
        super.release();
        // Removes the pending codes listed in ARRAY_HANDLER_MSG from both handlers.
        clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
        clearHandleMsg(ARRAY_HANDLER_MSG, mHandlerSimpleConfig);
    }


    @Override
    public boolean processBackKey() {
        // Forwards the key to the activity's back handling and reports it as handled.
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_setup_music_sys_wifi_sc;
    }

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }
}
