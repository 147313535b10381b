/*
 * Lets the user pick or type the router network the device should join, sends those credentials to
 * the device, then moves the phone onto that network. The SSID field is filled from the phone's
 * current Wi-Fi or from a chooser fragment opened on top, and each new SSID pulls its password
 * from a static JSON map of saved passwords. Next sends a setWifi request; on success the phone's
 * hotspot is switched off and a handler message starts connectToHotpot 2 seconds later, which
 * repeats every 5 seconds until it connects and opens OpenExistMusicSysActivity. While the chooser
 * is open, Prev and Next only close it and take its SSID.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppContext;
import com.minelix.solo.App;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.util.ConnectToWifiAgent;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.UtilWifi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/// 设置路由器与APP连接的中转路由器
public class SetupMusicSysHotpointSetRouteFragment extends SetupMusicSysBaseSupportFragment {

    /**
     * The handler reads this field's current text, not mSSID, on every connection attempt, so
     * edits made while waiting are used.
     */
    private EditText mTvSSID = null;
    private EditText mEtPwd = null;
    private ImageButton mImageShowPwdButton = null;
    /**
     * Overwritten to false in initViews before any click is possible, so the toggle icon starts in
     * its hidden state.
     */
    private boolean mIsShowPwd = true;
    private String mSSID = "";

    private static final int MSG_connectWiFi = 100;
    /**
     * Non-null only while the SSID chooser is shown over this page; Prev and Next test it to
     * choose between closing the chooser and acting on this page.
     */
    SetupMusicSysChoiceApFragment mSelectRouteFragment = null;
    /**
     * Created without a Looper, so it runs on the thread that built the fragment; each
     * MSG_connectWiFi makes one connection attempt.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_connectWiFi:{
                    connectToHotpot(mTvSSID.getText().toString(), mEtPwd.getText().toString());
                }
            }

        }
    };

    @Override
    public void initViews(View root) {
        super.initViews(root);

        mBottonBar.setPrevBtnEnabled(true);
        mBottonBar.setNextBtnEnabled(true);
        mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
            @Override
            public void onClickPrev() {
                // Closing the chooser copies its SSID here, and setSSID reloads that network's
                // saved password; dropping the reference makes the next Prev leave the activity.
                if (mSelectRouteFragment != null) {
                    mSupportFragmentManage.onFragmentPop();
                    mSSID = mSelectRouteFragment.getSSID();
                    setSSID();
                    mSelectRouteFragment = null;
                } else {

                    getActivity().finish();
                }
            }

            @Override
            public void onClickNext() {
                // With the chooser open, Next only confirms the choice, so sending the credentials
                // takes a second Next.
                if (mSelectRouteFragment != null) {
                    mSupportFragmentManage.onFragmentPop();
                    mSSID = mSelectRouteFragment.getSSID();
                    setSSID();
                    mSelectRouteFragment = null;
                } else {
                    switchWiFi();
                }
            }

            @Override
            public void onClickOk() {

            }
        });

        mTvSSID = (EditText) root.findViewById(R.id.tv_ssid_fragment_setup_musicsys_set_route);
        mEtPwd = (EditText) root.findViewById(R.id.et_pwd_fragment_setup_musicsys_set_route);

        mImageShowPwdButton = ((ImageButton)root.findViewById(R.id.imgbtn_show_passwrod_fragment_setup_musicsys_set_route));
        mImageShowPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visible mode sets only the visible-password variation, while hidden mode
                // combines the text class with the password variation.
                mIsShowPwd = !mIsShowPwd;
                updateShowPasswordButton();
                if(mIsShowPwd) {
                    mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        Button btnChoiceOtherSsid = (Button) root.findViewById(R.id.btn_choice_other_ssid);
        btnChoiceOtherSsid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectRouteFragment = new SetupMusicSysChoiceApFragment();
                showNewFragment(mSelectRouteFragment);
            }
        });
        mIsShowPwd = false;
        updateShowPasswordButton();

        // Because the map is static, only the first instance reads it from config; later instances
        // reuse it, including entries added by switchWiFi.
        if (mJsonWifiPasswords == null) {
            mJsonWifiPasswords = mAppConfig.getWifiPasswords();
        }

        // Outside the direct-link flow the field starts with the phone's current Wi-Fi; otherwise
        // it waits for the chooser.
        if(!mAppContext.WifiSetFormDirectLink){
            mSSID = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
            setSSID();
        }
    }

    /**
     * Any SSID change, whether from the chooser or the current Wi-Fi, also refills the password
     * field from the saved map.
     */
    private void setSSID() {
        if (mTvSSID != null) {
            mTvSSID.setText(mSSID);
        }
        getPwdFromSave(mSSID);
    }
    /**
     * The text in the SSID field becomes mSSID, and the password is saved under it before the
     * request sends both.
     */
    private void switchWiFi() {
        mSSID = mTvSSID.getText().toString();
        String strPwd = mEtPwd.getText().toString();
        try {
            // The password is stored before the request, so it is kept even when the request
            // fails; a repeated SSID overwrites its earlier entry.
            mJsonWifiPasswords.put(mSSID, strPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAppConfig.setWifiPasswords(mJsonWifiPasswords);
        SetupMusicSysDataMgr.instance().setmConnWifiSSID(mSSID);
        SetupMusicSysDataMgr.instance().setmConnWifiPwd(strPwd);

        HashMap<String,Object> map = new HashMap<>();
        // The body re-reads both fields, which still match mSSID and strPwd since nothing changes
        // them in between; security is always WPA.
        map.put("ssid", mTvSSID.getText().toString());
        map.put("password", mEtPwd.getText().toString());
        map.put("security", "WPA");
        BcsCommonRequest.setWifi(
                new BcsConfig(mAppContext.mQueryIpAddr, AppContext.mQueryPort, AppContext.QUERY_TIMEOUT_DEFAULT),
                map,
                new IBcsDataCallback<DeviceResultInfo>() {
                    @Override
                    public void onSuccess(DeviceResultInfo deviceResultInfo) {
                        // Callbacks can arrive after the fragment has left its activity, and
                        // getResources and getActivity below depend on it still being attached.
                        if (!isFragmentValid()) {
                            return;
                        }
                        showBusyViewFragment(getResources().getString(R.string.sending_wifi_info) + getResources().getString(R.string.success));
                        App app =(App) (getActivity().getApplication());
                        // The phone's hotspot is switched off with its saved configuration, and
                        // the first connection attempt is posted for 2000 ms later.
                        app.setWifiApEnabled(false, app.getSavedWifiApConfiguration());
                        mHandler.sendEmptyMessageDelayed(MSG_connectWiFi, 2000);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {

                    }
                });

    }

    /**
     * 连接热点，失败时稍后重试
     * @param SSID 名称
     * @param password 密码
     */
    public boolean connectToHotpot(String SSID, String password) {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        ConnectToWifiAgent connectToWifiAgent = new ConnectToWifiAgent(wifiManager, SSID, password) {
            @Override
            protected void onConnectResult(boolean isSuccess) {

                if (isSuccess) {
                    // Success closes the busy view, records that the phone is no longer the access
                    // point, sets ROUTE_TYPE_THIRE_HOTPOT and opens OpenExistMusicSysActivity in
                    // new-device configuration mode.
                    dismissBusyViewFragment();
                    mAppConfig.setIsLastPhoneAsAp(false);
                    SetupMusicSysDataMgr.instance().setmRouteType(SetupMusicSysDataMgr.ROUTE_TYPE_THIRE_HOTPOT);
                    Intent intent = new Intent();
                    intent.putExtra("KEY_OPEN_MODE", OpenExistMusicSysActivity.OPEN_MODE_CONFIG_NEW_DEVICE);
                    intent.setClass(getActivity(), OpenExistMusicSysActivity.class);
                    getActivity().startActivity(intent);
                    return;
                }

                // Failure keeps the busy view up and retries after 5000 ms. There is no retry
                // limit, so attempts continue until one succeeds or the page is destroyed.
                showBusyViewFragment(getResources().getString(R.string.connecting));
                mHandler.sendEmptyMessageDelayed(MSG_connectWiFi, 5000);
            }
        };
        return  connectToWifiAgent.tryConnect();
    }

    /**
     * Static, so SSID-to-password entries outlive this page for the life of the process; null
     * until the first initViews loads it.
     */
    private static JSONObject mJsonWifiPasswords = null;
    private void getPwdFromSave(String strSsid) {
        if (TextUtils.isEmpty(strSsid) || mJsonWifiPasswords == null) {
            return;
        }
        String strPwd = "";
        try {
            // JSONObject.get throws for an unknown SSID, so strPwd stays empty and the field is
            // cleared; choosing a never-saved network shows an empty password.
            strPwd = (String) mJsonWifiPasswords.get(strSsid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mEtPwd != null) {
            mEtPwd.setText(strPwd);
            mEtPwd.setSelection(strPwd.length());
        }
    }


    private void updateShowPasswordButton() {
        if(mImageShowPwdButton != null) {
            if(mIsShowPwd) {
                mImageShowPwdButton.setImageResource(R.drawable.icon_switch_1_b);
            }else {
                mImageShowPwdButton.setImageResource(R.drawable.icon_switch_1_a);
            }
        }
    }

    public boolean isBusy() {
        return isShowBusyViewFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages stops both a pending first attempt and the 5000 ms retry loop.
        mHandler.removeMessages(MSG_connectWiFi);
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_setup_musicsys_hotpoint_set_route;
    }

    @Override
    public String getFragmentName() {
        return "SetupMusicSysHotpointSetRouteFragment";
    }
}
