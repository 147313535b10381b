/*
 * Collects a hotspot name and password from two text fields and, on Next, sends them to the device
 * as a WPA Wi-Fi setting, using the address and port held in SetupMusicSysDataMgr. The Next click
 * posts MSG_TRY_SEND_WIFI_INFO to mHandler. That message disables Next, shows a busy text and
 * issues the request. On error the callback counts the attempt and reposts the same message until
 * the try limit is hit, then offers a retry choice. On success it posts MSG_CONNECT_DEVICE, which
 * opens an OpenWiFiAPDialogFragment. When that dialog reports the hotspot opened, the name and
 * password are saved to the setup data and app config and OpenExistMusicSysActivity starts in
 * new-device config mode.
 */
package com.minelix.solo.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.BcsConfig;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.dms500.AppContext;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.util.SetupMusicSysDataMgr;

import java.util.HashMap;

public class SetPhoneHotspotFragment extends SetupMusicSysBaseSupportFragment {
    private static final String CLASS_NAME = "SetPhoneHotspotFragment";

    /**
     * Null until initViews runs, so getSSID and getPwd fall back to an empty string when called
     * before the view exists.
     */
    private EditText mEtName = null;
    private EditText mEtPwd = null;
    private String mStrName = "";
    private String mStrPwd = "";

    /**
     * Registers this step on the shared bottom bar, so mBottonBar must already be set through
     * setBottomBar. Prev finishes the host activity and Ok does nothing. Both fields are then
     * cleared, so the step always starts blank.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        mBottonBar.addOnClickBtnListener(new SetupMusicSysBottomBarFragment.OnClickBtnListener() {
            @Override
            public void onClickPrev() {
                getActivity().finish();
            }

            @Override
            public void onClickNext() {
                processNextBtn();
            }

            @Override
            public void onClickOk() {
            }
        });
        mEtName = (EditText)view.findViewById(R.id.et_name_dlg_set_hotspot);
        mEtPwd = (EditText)view.findViewById(R.id.etpwd_dlg_set_hotspot);
        mEtName.setText("");
        mEtPwd.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEtName != null && mEtPwd != null) {
            // Moves the cursor to the end of any text, e.g. a name "abc" puts it at index 3. The
            // null check covers a resume before initViews.
            mEtName.setSelection(mEtName.getText().length());
            mEtPwd.setSelection(mEtPwd.getText().length());
        }
    }

    public String getSSID() {
        return (mEtName != null)?mEtName.getText().toString():"";
    }

    public String getPwd() {
        return (mEtPwd != null)?mEtPwd.getText().toString():"";
    }

    /**
     * Only an empty SSID is rejected, with a toast; an empty password is still sent. A name of
     * spaces such as "  " is not empty and passes. Returns true on both paths.
     */
    @Override
    public boolean processNextBtn() {
        if (getSSID().isEmpty()) {
            showToast(getString(R.string.please) + getString(R.string.input_ssid));
        } else {
            mHandler.sendEmptyMessage(MSG_TRY_SEND_WIFI_INFO);
        }
        return true;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_set_phone_hotspot;
    }

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    /**
     * With MSG_BASE at 1, the two message codes are 2 and 3.
     */
    private static final int MSG_BASE = 1;
    private static final int MSG_TRY_SEND_WIFI_INFO = MSG_BASE + 1;
    private static final int MSG_CONNECT_DEVICE = MSG_BASE + 2;
    /**
     * A Handler built without a Looper uses the constructing thread's looper. Messages that arrive
     * after isFragmentValid turns false are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (isFragmentValid()) {
                switch (msg.what) {
                    case MSG_TRY_SEND_WIFI_INFO: {
                        // Next stays disabled for the whole attempt chain. Only the give-up path
                        // below turns it back on, by passing a value other than -1.
                        mBottonBar.setNextBtnEnabled(false);
                        String str = getResources().getString(R.string.sending_wifi_info) + "...";
                        // Passing false, -1 and "" means the posted runnable neither closes the
                        // busy view nor enables Next, so only the text is shown.
                        updateReqDevSendMsgResultView(str, false, -1, "", -1);
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        map.put("ssid", getSSID());
                        map.put("password", getPwd());
                        map.put("security", "WPA");
                        // The target address is read on every attempt, so each retry uses whatever
                        // the data manager holds at that time.
                        String ip = SetupMusicSysDataMgr.instance().getmSetupQueryIpAddr();
                        int port = SetupMusicSysDataMgr.instance().getmSetupQueryPort();
                        BcsConfig bcsconfig = new BcsConfig(ip, port, AppContext.QUERY_TIMEOUT_DEFAULT);
                        BcsCommonRequest.setWifi(bcsconfig, map, new IBcsDataCallback<DeviceResultInfo>() {
                            @Override
                            public void onSuccess(DeviceResultInfo result) {
                                // The reply can come after the fragment has gone, so nothing
                                // touches resources or views then.
                                if (!isFragmentValid()) {
                                    return;
                                }
                                String str = getResources().getString(R.string.sending_wifi_info) + getResources().getString(R.string.success);
                                showBusyViewFragment(str);
                                // MSG_CONNECT_DEVICE is queued after the success text is shown.
                                // The try counter is reset so a later send starts counting from
                                // zero.
                                mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                                resetCommTryTimes();
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                if (!isFragmentValid()) {
                                    return;
                                }
                                // The attempt is counted before the limit check, so the failure
                                // that reaches the limit takes the give-up branch.
                                accuCommTryTimes();
                                if (isExceedMaxTryTimes()) {
                                    String str = getResources().getString(R.string.sending_wifi_info) + getResources().getString(R.string.fail);
                                    // true closes the busy view and 1 re-enables Next. The
                                    // base-class override of showSelectOperatorFragment also
                                    // re-enables Prev.
                                    updateReqDevSendMsgResultView(str, true, 1, "", -1);
                                    dismissBusyViewFragment();
                                    String strTitle = getString(R.string.config_device);
                                    String strBusy = getString(R.string.send_cmd) + getString(R.string.fail);
                                    String select = getString(R.string.retry);
                                    showSelectOperatorFragment(strTitle, strBusy, select, 2);
                                } else {
                                    String retry = getString(R.string.retry) + getResources().getString(R.string.sending_wifi_info) + "...";
                                    showBusyViewFragment(retry);
                                    // Reposting the message reruns the whole send path, re-reading
                                    // the field values and the address.
                                    postDelayHandlerMsg(mHandler, MSG_TRY_SEND_WIFI_INFO);
                                }
                            }
                        });
                    }
                    break;
                    case MSG_CONNECT_DEVICE: {
                        jumpConnectDevice();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Shows the hotspot dialog, then attaches its listener. The name and password are read from
     * the fields again when the hotspot is reported open, not copied from the request.
     */
    private void jumpConnectDevice() {
        OpenWiFiAPDialogFragment hotspotFragment = new OpenWiFiAPDialogFragment();
        hotspotFragment.show(mFragmentManager);
        hotspotFragment.setOnHotspotListener(new OpenWiFiAPDialogFragment.OnHotspotListener() {
            @Override
            public void onHotspotOpend() {
                SetupMusicSysDataMgr.instance().setmConnWifiSSID(getSSID());
                SetupMusicSysDataMgr.instance().setmConnWifiPwd(getPwd());
                mAppConfig.setLocalHotspotName(getSSID());
                mAppConfig.setLocalHotspotPassword(getPwd());
                SetupMusicSysDataMgr.instance().setmRouteType(SetupMusicSysDataMgr.ROUTE_TYPE_PHONE_HOTPOT);
                SetupMusicSysDataMgr.instance().setmIsPhoneAsAP(true);
                Intent intent = new Intent();
                intent.putExtra("KEY_OPEN_MODE", OpenExistMusicSysActivity.OPEN_MODE_CONFIG_NEW_DEVICE);
                intent.setClass(getActivity(), OpenExistMusicSysActivity.class);
                startActivity(intent);
            }
            @Override
            public void onCanceled() {
                // Cancelling the hotspot dialog ends the whole host activity, not only the dialog.
                getActivity().finish();
            }
        });
    }

    /**
     * str is shown at once if non-empty. The rest is posted to mHandler, so it runs after messages
     * already queued. If nextBusyStr is set and isCloseBusy is true, the new text is shown and
     * then dismissed. Any enableBtn other than -1 enables Next, and -1 leaves it unchanged.
     */
    private void updateReqDevSendMsgResultView(String str, boolean isCloseBusy, int enableBtn, final String nextBusyStr, int nextResDevCmdType, String... args) {
        if (!str.isEmpty()) {
            showBusyViewFragment(str);
        }
        // These copies are final so the anonymous Runnable can capture them.
        final boolean fCloseBusy = isCloseBusy;
        final int fEnableBtn = enableBtn;
        final int fNextResDevCmdType = nextResDevCmdType;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!nextBusyStr.isEmpty()) {
                    showBusyViewFragment(nextBusyStr);
                }
                int nextResDevCmdType = fNextResDevCmdType;
                if (fCloseBusy) {
                    dismissBusyViewFragment();
                }
                if (fEnableBtn != -1) {
                    mBottonBar.setNextBtnEnabled(true);
                }
            }
        });
    }
}
