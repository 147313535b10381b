/*
 * Builds the settings screen for a networked music device: Wi-Fi and device-name editing, ambient
 * light switch, sleep timer, stereo mode, local music scan, image cache, upgrade checks and
 * factory reset. Device reads and writes go through MpdCommonRequest and BcsCommonRequest with
 * callbacks, and results reach the views by posting to mHandler. Before it launches the Wi-Fi or
 * device-info setup activities, it snapshots the shared connection state in BackupInfo and
 * restores it in onActivityResult, keyed by request code. Phone and device upgrade checks run side
 * by side, and each reports to mHandler with its own message code; the result dialog opens only
 * after both have reported. While the screen is resumed, the sleep-timer label is re-read from the
 * device every 10 seconds.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.IMpdDataCallback;
import com.minelix.library.mpd.MpdCommonRequest;
import com.minelix.library.mpd.data.OtherStatus;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.util.UpgradeBase;
import com.minelix.solo.App;
import com.minelix.solo.ConnectOtherDeviceActivity;
import com.minelix.solo.R;
import com.minelix.solo.ServerMessageActivity;
import com.minelix.solo.SetupMusicSysDeviceInfoActivity;
import com.minelix.solo.SetupMusicSysHotpointSetWiFiActivity;
import com.minelix.solo.util.GlideCatchUtil;
import com.minelix.solo.util.MusicScanManager;
import com.minelix.solo.util.SetupMusicSysDataMgr;
import com.minelix.solo.util.Upgrade;
import com.minelix.solo.util.UpgradeDevice;
import com.minelix.solo.util.UpgradeDeviceInternal;
import com.minelix.solo.util.UpgradeDeviceV2;
import com.minelix.solo.util.UpgradeInternal;
import com.minelix.solo.util.UtilWifi;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Reads and writes shared state in mAppContext and mAppConfig from the base fragment, so changes
 * made here are seen by the rest of the app.
 */
public class SettingsFragment extends BaseSupportFragment {
    private static final String TAG = "SettingsFragment";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * must stay distinct.
     */
    public static final int REQUEST_CODE_CONFIG_DEVICE = 1;
    public static final int REQUEST_CODE_CONNECT_OTHERAUDIO = 2;
    private boolean first;

    private TextView mTextViewWifiName;
    private TextView mTextViewDeviceName;
    private TextView txt_cachesize;

    // 氛围灯开关
    private ImageButton mImageButtonCloseLight = null;

    private PromptModeDialogFragment mRestoreFactorySettingsDialogFragment;
    private boolean mIsShowLightBtn = false;
    /**
     * Stays false until the first light-state read succeeds; the light button ignores clicks until
     * then, because a toggle needs the current state.
     */
    private boolean mHasReadLightState = false;

    // "立体声"
    private TextView mTextStereo = null;
    /**
     * 1 when the device reports stereo "1", otherwise 0; set in onResume and read by
     * updateStereoButton.
     */
    private int m_Stereo = 0;

    // 定时关闭
    private boolean mIsShowSleepTimingBtn = false;
    private int mLeftSleepTimes = 0;
    private int mSettedSleepTimes = 0;
    private TextView mSettedSleepTV;
    private ImageButton mImageButtonStopTiming = null;
    /**
     * Holds one snapshot at a time; each backup call overwrites the previous one.
     */
    BackupInfo mBackupInfo = new BackupInfo();
    /**
     * 音乐库扫描对话框
     */
    BusyDialogFragment mDialogScanLocalMusic;
    /**
     * Message codes passed to the upgrade checkers, which send them back to mHandler when a check
     * finishes; one code per checker, so the handler can tell which one reported.
     */
    private static final int MSG_checkUpgradeDevice_info = 1001;
    private static final int MSG_checkUpgradePhone_info = 2001;
    /**
     * Flags reset by the upgrade button; the dialog is built only once both are true.
     */
    private boolean mHasCheckDeviceUpgrade = false;
    private boolean mHasCheckPhoneUpgrade = false;
    /**
     * The waiting dialog shown while the checks run; showUpgradeDialog either switches it to its
     * already-updated page or dismisses it.
     */
    private UpgradeInfoDialogFragment mUpgradeInfoFragment = null;


    /**
     * Snapshot of the Wi-Fi name, password and device info held in mAppContext, taken before
     * leaving for a setup activity that may overwrite them.
     */
    class BackupInfo
    {
        String mStrWifiName;
        String mStrWifiPassword;
        DeviceInfo2 mDeviceInfo2;
        /**
         * Clones the device info, so changes made to mAppContext.mDeviceInfo2 while the other
         * activity runs do not alter the snapshot; mDeviceInfo2 must not be null here.
         */
        public void backup()
        {
            mStrWifiName = mAppContext.mStrWifiName;
            mStrWifiPassword = mAppContext.mStrWifiPassword;
            mDeviceInfo2 = (DeviceInfo2) mAppContext.mDeviceInfo2.clone();
        }

        /**
         * Puts a fresh clone back, so a later restore still starts from the untouched snapshot;
         * calling it before any backup would dereference a null mDeviceInfo2.
         */
        public void restore()
        {
            mAppContext.mStrWifiName = mStrWifiName;
            mAppContext.mStrWifiPassword = mStrWifiPassword;
            mAppContext.mDeviceInfo2 = (DeviceInfo2) mDeviceInfo2.clone();
        }
    }


    Upgrade mUpgrade;
    UpgradeDevice mUpgradeDevice;

    /**
     * Runs on the thread that created the fragment. Whichever check arrives second triggers
     * showUpgradeDialog, so the arrival order does not matter; a repeated message for a check that
     * has already reported is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_checkUpgradePhone_info:
                    if (!mHasCheckPhoneUpgrade) {
                        mHasCheckPhoneUpgrade = true;
                        if (mHasCheckDeviceUpgrade) {
                            showUpgradeDialog();
                        }
                    }

                    break;
                case MSG_checkUpgradeDevice_info:
                    if (!mHasCheckDeviceUpgrade) {
                        mHasCheckDeviceUpgrade = true;
                        if (mHasCheckPhoneUpgrade) {
                            showUpgradeDialog();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fixes both version-info timeouts at 1500, used when the internal test build is active.
     */
    public class MyUpgradeInternal extends UpgradeInternal {

        public MyUpgradeInternal(Context context, Handler handler) {
            super(context, handler);
        }

        @Override
        protected int getConnectionTimeoutVersionInfo() {
            return 1500;
        }

        @Override
        protected int getSoTimeoutVersionInfo() {
            return 1500;
        }
    }

    /**
     * Fixes both timeouts at 1500 for the normal phone upgrade check.
     */
    public class MyUpgrade extends Upgrade {

        public MyUpgrade(Context context, Handler handler) {
            super(context, handler);
        }

        @Override
        protected int getConnectionTimeout() {
            return 1500;
        }

        @Override
        protected int getSoTimeout() {
            return 1500;
        }

    }

    /**
     * Resets first before building the views, then picks the device and phone upgrade checkers;
     * the checkers report to mHandler.
     */
    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        first = true;
        InitAllView(rootView);
        // The internal test checker is chosen only when the test flag is set and device info is
        // present.
        if (mAppContext.mDeviceInfo2 != null && mAppContext.mIsTestInternal) {
            mUpgradeDevice = new UpgradeDeviceInternal(getActivity(), mHandler);
        }
        if (mUpgradeDevice == null) {
            Log.d(TAG, "mAppContext.mDeviceInfo2 =" + mAppContext.mDeviceInfo2);
            if (mAppContext.mDeviceInfo2 != null) {
                Log.d(TAG, "mAppContext.mDeviceInfo2.softwareVersionH =" + mAppContext.mDeviceInfo2.softwareVersionH);
            }
            // A device whose major software version is 2 gets the V2 checker; every other device,
            // and a missing device info, gets the base checker.
            if (mAppContext.mDeviceInfo2 != null && mAppContext.mDeviceInfo2.softwareVersionH == 2) {
                mUpgradeDevice = new UpgradeDeviceV2(getActivity(), mHandler);
            } else {
                mUpgradeDevice = new UpgradeDevice(getActivity(), mHandler);
            }
        }

        // Without device info the checker gets no device parameters.
        if (mAppContext.mDeviceInfo2 != null)
            mUpgradeDevice.setUpgradeDeviceParam(mAppContext.mDeviceInfo2);

        if (mAppContext.mIsTestInternal) {
            mUpgrade = new MyUpgradeInternal(getActivity(), mHandler);
        } else {
            mUpgrade = new MyUpgrade(getActivity(), mHandler);
        }
    }


    /**
     * Returns the first entry in the checker's list where any type range contains the device's
     * hardware type, bounds included; for example, hardwaretype 5 matches a range with min 3 and
     * max 7, and also one with min 5 and max 5. Returns null when nothing matches. Device info
     * must be present.
     */
    UpgradeDevice.DeviceAppInfo getMatchedDeviceAppInfo() {
        DeviceInfo2 deviceInfo2 = mAppContext.mDeviceInfo2;
        for (UpgradeDevice.DeviceAppInfo DeviceAppInfo : mUpgradeDevice.mDeviceAppInfoList) {
            for (UpgradeDevice.DeviceTypeRange DeviceTypeRange : DeviceAppInfo.deviceTypeList) {
                if (deviceInfo2.hardwaretype >= DeviceTypeRange.min && deviceInfo2.hardwaretype <= DeviceTypeRange.max) {
                    return DeviceAppInfo;
                }
            }
        }
        return null;
    }

    protected void InitAllView(View rootView) {
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment when others are stacked under it; when it is the only one,
                // the hosting activity is closed instead.
                if (mSupportFragmentManage.getFragmentList().size() > 1)
                    mSupportFragmentManage.onFragmentPop();
                else
                    getActivity().finish();
            }
        });

        mTextViewWifiName = (TextView) rootView.findViewById(R.id.wifi_name_tv);
        // When the phone last acted as the access point, the label shows the direct-connect text
        // instead of a network name.
        if (mAppConfig.getIsLastPhoneAsAp()) {
            mTextViewWifiName.setText(getString(R.string.phone_directconnect));
        } else {
            mTextViewWifiName.setText(mAppContext.mStrWifiName);
        }
        rootView.findViewById(R.id.btn_setting_device_wifi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In phone-as-AP mode, only the hotspot Wi-Fi activity opens and no result is
                // expected. Otherwise the connection state is backed up and the device connection
                // paused before ConnectOtherDeviceActivity starts; onActivityResult restores the
                // state and reconnects.
                if (mAppConfig.getIsLastPhoneAsAp()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SetupMusicSysHotpointSetWiFiActivity.class);
                    startActivity(intent);

                } else {
                    mBackupInfo.backup();
                    mAppContext.pauseConnectToDevice();
                    SetupMusicSysDataMgr.instance().setmIsConnectOtherDevice(true);

                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.all_finish_other), false);
                    intent.setClass(getActivity(), ConnectOtherDeviceActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CONNECT_OTHERAUDIO);
                }

            }
        });

        mTextViewDeviceName = (TextView) rootView.findViewById(R.id.device_name_tv);
        // Device info must be non-null here, because nickname is read without a check.
        mTextViewDeviceName.setText(mAppContext.mDeviceInfo2.nickname);
        rootView.findViewById(R.id.btn_device_info_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Backs up first so onActivityResult can restore the state. The setup data manager
                // is then loaded with the last phone Wi-Fi credentials, the query address and a
                // copy of the current device info, and it is marked as already holding device info
                // and as not connecting another device.
                mBackupInfo.backup();
                mAppContext.pauseConnectToDevice();

                Intent intent = new Intent();
                SetupMusicSysDataMgr.instance().setmReConnectSSID(mAppConfig.getLastPhoneConnectWifiName());
                SetupMusicSysDataMgr.instance().setmReConnectPWD(mAppConfig.getLastPhoneConnectWifiPassword());
                SetupMusicSysDataMgr.instance().setmSetupQueryIpAddr(mAppContext.mQueryIpAddr);
                DeviceInfo2.copyData(mAppContext.mDeviceInfo2, SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2());
                SetupMusicSysDataMgr.instance().setmIsHasGetDeviceInfo(true);
                SetupMusicSysDataMgr.instance().setmIsConnectOtherDevice(false);
                intent.setClass(getActivity(), SetupMusicSysDeviceInfoActivity.class);
                intent.putExtra("bottom_btn_ok", true);
                startActivityForResult(intent, REQUEST_CODE_CONFIG_DEVICE);
            }
        });

        // 氛围灯开关
        mImageButtonCloseLight = (ImageButton) rootView.findViewById(R.id.close_indicate_light_imagebtn);
        // 更新氛围灯开关图标
        View button_indicate_light = rootView.findViewById(R.id.close_indicate_light_btn);
        // Asynchronous read of the ambient light state; the callback may run off the UI thread, so
        // the icon update is posted to mHandler. On error the state stays unread and the button
        // stays inert.
        MpdCommonRequest.readIndicateLightState(new HashMap<String, Object>(), new IMpdDataCallback<OtherStatus>() {
            @Override
            public void onSuccess(OtherStatus data) {
                mHasReadLightState = true;
                mIsShowLightBtn = data.ismInicateLightOn();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCloseIndecateLightButton();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });


        button_indicate_light.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends 0 when the light is currently on, to turn it off, and 1 when it is off;
                // the local flag flips only after the device accepts.
                if (mHasReadLightState) {
                    int iStatus = mIsShowLightBtn ? 0 : 1;

                    HashMap<String, Object> conditionMap = new HashMap<>();
                    conditionMap.put("state", iStatus);
                    MpdCommonRequest.setIndicateLightState(conditionMap, new IMpdDataCallback<MpdResponse>() {
                        @Override
                        public void onSuccess(MpdResponse data) {
                            mIsShowLightBtn = !mIsShowLightBtn;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateCloseIndecateLightButton();
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });

                    // Runs right away, before the reply arrives, so it redraws the icon for the
                    // state that has not changed yet.
                    updateCloseIndecateLightButton();
                }
            }
        });

        mSettedSleepTV = (TextView) rootView.findViewById(R.id.setted_sleeptime_tv);
        View stopButton = rootView.findViewById(R.id.stop_timing_btn);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stop-timing button opens the sleep timer screen rather than stopping a timer
                // itself.
                showNewFragment(new SleepTimersFragment());
            }
        });
        //"立体声"设置
        mTextStereo = (TextView) rootView.findViewById(R.id.stereo_imagebtn);
        View stereo_btn = rootView.findViewById(R.id.stereo_btn);
        stereo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewFragment(new StereoSettingFragment());
            }
        });

        final View btnScanLocalMusic = rootView.findViewById(R.id.btn_scan_local_music);
        btnScanLocalMusic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled until the scan reports success or failure, which prevents overlapping
                // scans.
                btnScanLocalMusic.setEnabled(false);
                showDialogScanLocalMusic();
                mAppContext.mMusicScanManager.scanAll(new MusicScanManager.OnFinishListener() {

                    @Override
                    public void onSuccess() {
                        // The scan may finish after the fragment is gone; views are only touched
                        // while isFragmentValid holds.
                        if (isFragmentValid()) {
                            btnScanLocalMusic.setEnabled(true);
                            dismissDialogScanLocalMusic();
                            showToast(getString(R.string.operate) + getString(R.string.success));
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        if (isFragmentValid()) {
                            btnScanLocalMusic.setEnabled(true);
                            dismissDialogScanLocalMusic();
                            showToast(getString(R.string.operate) + getString(R.string.fail));
                        }
                    }
                });
            }
        });
        View hifiAccount = rootView.findViewById(R.id.btn_hifi_account_fragment_settings);
        hifiAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewFragment(new HifiAccountFragment());
            }
        });
        //检查升级
        rootView.findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags so this round's two reports are awaited afresh, and replaces
                // any waiting dialog still open from an earlier round.
                mHasCheckDeviceUpgrade = false;
                mHasCheckPhoneUpgrade = false;
                if (mUpgradeInfoFragment != null) {
                    mUpgradeInfoFragment.dismissAllowingStateLoss();
                }
                mUpgradeInfoFragment = new UpgradeInfoDialogFragment();
                // Clears the field when the dialog is destroyed by any path, so later code never
                // dismisses a dead dialog.
                mUpgradeInfoFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                    @Override
                    public void onDestroy() {
                        mUpgradeInfoFragment = null;
                    }
                });
                mUpgradeInfoFragment.show(mFragmentManager);
                // The handler is set again before each check starts, so both checkers report to
                // this fragment's mHandler.
                mUpgradeDevice.setmHandler(mHandler);
                mUpgradeDevice.startCheckNewVersion(MSG_checkUpgradeDevice_info);
                mUpgrade.setmHandler(mHandler);
                mUpgrade.startCheckNewVersion(MSG_checkUpgradePhone_info);

            }
        });

        //关于
        View btn_about = rootView.findViewById(R.id.btn_about);
        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewFragment(new SystemInfoFragment());
            }
        });


        // 恢复出厂
        View restore_settings = rootView.findViewById(R.id.btn_restore_factory_settings);
        restore_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog显示

                Log.d(TAG, "restoreFactorySettings");
                // A one-element array gives the anonymous destroy listener a final reference it
                // can clear.
                final InfoDialogFragment[] question = {new InfoDialogFragment()};
                question[0].setOnDialogDestroyListener(new OnDialogDestroyListener() {

                    @Override
                    public void onDestroy() {
                        question[0] = null;
                    }
                });
                question[0].setHasOkButton(true);
                question[0].setHasCancelButton(true);
                question[0].setShowMode(InfoDialogFragment.MODE_GREY);
                question[0].setOnClickBtnListener(new InfoDialogFragment.OnClickBtnListener() {
                    @Override
                    public void onClickBtnOk() {

                        // Only the OK button starts the reset; cancel does nothing.
                        restoreFactorySettings();

                    }

                    @Override
                    public void onClickBtnCancel() {
                        // 取消操作

                    }
                });
                question[0].setTitle(getString(R.string.restore_factory_settings_tip) + "," + "" + getString(R.string.confirm) + getString(R.string.restore_factory_settings) + "?");
                question[0].show(mFragmentManager);

            }
        });
        rootView.findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog显示
                Log.d(TAG, "clearcacheSettings");
                final InfoDialogFragment[] question = {new InfoDialogFragment()};
                question[0].setOnDialogDestroyListener(new OnDialogDestroyListener() {

                    @Override
                    public void onDestroy() {
                        question[0] = null;
                    }
                });
                question[0].setHasOkButton(true);
                question[0].setHasCancelButton(true);
                question[0].setShowMode(InfoDialogFragment.MODE_GREY);
                question[0].setOnClickBtnListener(new InfoDialogFragment.OnClickBtnListener() {
                    @Override
                    public void onClickBtnOk() {

                        // Deletes the cover files first, then clears Glide's disk cache; any
                        // exception in the Glide step is swallowed, and the label is reset only if
                        // nothing throws before it.
                        String cacheDir=getCoverFolder();
                        if(!TextUtils.isEmpty(cacheDir)){
                            deleteFilesByDirectory(new File(cacheDir));
                        }

                        try {
                            GlideCatchUtil.getInstance()
                                    .clearImageDiskCache(App.instance());
                            File cacheDir1=new File(getCoverFolder());
                            // The returned size is discarded; the label is set to a fixed zero
                            // text instead.
                            getCacheSize(cacheDir1);
                            txt_cachesize.setText("0.0Byte");

                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onClickBtnCancel() {
                        // 取消操作

                    }
                });
                question[0].setTitle(getString(R.string.clear_cache_settings_tip));
                question[0].show(mFragmentManager);
            }
        });
        // The initial cache size comes from Glide's cache; if anything throws, the label keeps its
        // layout text.
        txt_cachesize=(TextView)rootView.findViewById(R.id.cache_size);
        try {

            String cacheDir = getCoverFolder();
            if (!TextUtils.isEmpty(cacheDir)) {
                String cachesize = getCacheSize(new File(cacheDir));
                txt_cachesize.setText(cachesize);

            }
        }catch (Exception e){

        }

    }
// 清除缓存

    public String getCoverFolder(){
        // Returns "" when detached and null when the app has no cache directory; callers use
        // TextUtils.isEmpty, which covers both.
        if(getActivity()==null){
            return "";
        }

        File cacheDir = getActivity().getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        return cacheDir.getAbsolutePath() + "/covers/";
    }
    /**
     * Deletes each direct entry of the folder without recursing, and does nothing when the path is
     * null, missing or not a directory.
     */
    private static void deleteFilesByDirectory(File directory) {

        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
    /**
     * 获取Glide造成的缓存大小
     */
    public static String getCacheSize(File dir) throws Exception {
        // The size comes from GlideCatchUtil for the application, so the dir argument does not
        // change the result.
        return GlideCatchUtil.getInstance().getCacheSize(App.instance());
    }

    /**
     * 格式化单位
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 at each step and stops at the first unit whose value is below 1024,
        // rounding half-up to two decimals. For example, 500 gives "500.0Byte" because the raw
        // double is concatenated, and 1536 gives 1.5 KB, which prints as "1.50KB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }
    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File f) throws Exception {
        // Sums file lengths, recursing into subfolders. Any exception is printed and the partial
        // sum so far is returned, so the result can undercount.
        long size = 0;
        try {
            File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return size;
    }
    //检测更新
    private UpgradeDialogFragment mUpgradeDialogFragment = null;

    /**
     * Called from mHandler once both checks have reported. It builds one dialog that can carry a
     * phone update, a device update or both, and shows the already-updated page when neither
     * applies.
     */
    private void showUpgradeDialog() {
        // The old dialog's destroy listener is removed first so its callback cannot clear the
        // field after it is reassigned.
        if (mUpgradeDialogFragment != null) {
            mUpgradeDialogFragment.setOnDialogDestroyListener(null);
            if (mUpgradeDialogFragment.getFragmentManager() != null) {
                mUpgradeDialogFragment.dismissAllowingStateLoss();
                mUpgradeDialogFragment = null;
            }
        }
        boolean isShow = false;
//手机端检查升级情况
        if (mUpgrade.mError == UpgradeBase.ERROR.none &&
                mUpgrade.mAndroidPhoneVerCode > mUpgrade.getCurVerCode()) {
            if (mUpgradeDialogFragment == null) {
                mUpgradeDialogFragment = new UpgradeDialogFragment();
            }
            mUpgradeDialogFragment.setmTitle1(getResources().getString(R.string.found_new_version));
            mUpgradeDialogFragment.setPhoneUpgrade(mUpgrade);
            isShow = true;
        }
//设备端检查升级情况
        if (mUpgradeDevice.mError == UpgradeBase.ERROR.none) {
            UpgradeDevice.DeviceAppInfo DeviceAppInfo = getMatchedDeviceAppInfo();
            // A device update needs a matched entry and a strictly newer version;
            // compareDeviceVersion returns 0 when nothing matches, so the extra null test is a
            // second guard.
            if (compareDeviceVersion() > 0 && DeviceAppInfo != null) {
                if (mUpgradeDialogFragment == null) {
                    mUpgradeDialogFragment = new UpgradeDialogFragment();
                }
                mUpgradeDialogFragment.setmTitle1(getResources().getString(R.string.found_new_version));
                mUpgradeDialogFragment.setDeviceUpgrade(mUpgradeDevice);
                isShow = true;
            }
        }
        // The waiting dialog is dismissed only when an update is shown; otherwise it switches to
        // its already-updated page.
        if (!isShow) {
           if(mUpgradeInfoFragment!=null)
               mUpgradeInfoFragment.showAlreadyUpdatePage();
        } else {
            //升级页面与等待页面相互转换
            if(mUpgradeInfoFragment!=null) {
                mUpgradeInfoFragment.dismissAllowingStateLoss();
                mUpgradeInfoFragment = null;
            }
            mUpgradeDialogFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {

                @Override
                public void onDestroy() {
                    mUpgradeDialogFragment = null;
                }
            });
            mUpgradeDialogFragment.setmIUpgradeDialgoFragment(new UpgradeDialogFragment.IUpgradeDialogFragment() {
                @Override
                public void onIUpgradeDialogFragmentExit() {
                }
            });
            mUpgradeDialogFragment.setmIsPopDialogModule(true);
            mUpgradeDialogFragment.show(mFragmentManager);
        }
    }

    /**
     * Compares the matched entry's version with the device's, field by field from H to M to L, and
     * returns 1 if the entry is newer, -1 if the versions differ otherwise, and 0 if they are
     * equal or nothing matched. For example, entry 2.1.0 against device 2.0.9 gives 1, because H
     * ties and M is 1 against 0; entry 2.0.8 against 2.0.9 gives -1.
     */
    int compareDeviceVersion() {
        UpgradeDevice.DeviceAppInfo DeviceAppInfo = getMatchedDeviceAppInfo();
       if (DeviceAppInfo == null)
            return 0;

        DeviceInfo2 deviceInfo2 = mAppContext.mDeviceInfo2;
        if (DeviceAppInfo.softwareVersionH > deviceInfo2.softwareVersionH
                || (DeviceAppInfo.softwareVersionH == deviceInfo2.softwareVersionH
                && DeviceAppInfo.softwareVersionM > deviceInfo2.softwareVersionM)
                || (DeviceAppInfo.softwareVersionH == deviceInfo2.softwareVersionH
                && DeviceAppInfo.softwareVersionM == deviceInfo2.softwareVersionM
                && DeviceAppInfo.softwareVersionL > deviceInfo2.softwareVersionL)
                )
            return 1;


        if (DeviceAppInfo.softwareVersionH != deviceInfo2.softwareVersionH
                || DeviceAppInfo.softwareVersionM != deviceInfo2.softwareVersionM
                || DeviceAppInfo.softwareVersionL != deviceInfo2.softwareVersionL)
            return -1;

        return 0;

    }

    /**
     * Reached from posted runnables that can run after the fragment is detached, so a missing
     * button or activity ends it early. The _b icon means the light is on and the _a icon means it
     * is off.
     */
    private void updateCloseIndecateLightButton() {
        if (mImageButtonCloseLight == null || getActivity() == null)
            return;
        if (mIsShowLightBtn) {
            mImageButtonCloseLight.setImageResource(R.drawable.icon_switch_1_b);
        } else {
            mImageButtonCloseLight.setImageResource(R.drawable.icon_switch_1_a);
        }
    }

  /**
   * mTextStereo must already exist, so this is only safe after initViews.
   */
  private void updateStereoButton() {
        if (m_Stereo == 1) {
            mTextStereo.setText(getString(R.string.stereo_two));
        } else {
            mTextStereo.setText(getString(R.string.normal_one));
        }
    }

    private final int MSG_SLEEPTIME = 100;

    /**
     * Drives the 10-second refresh; onPause removes pending messages so polling stops while the
     * screen is hidden.
     */
    private Handler mSleepTimeHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SLEEPTIME: {
                    updateSleepTime();
                }
                break;
            }

        }
    };

    /**
     * Requests the timer state, then schedules the next run 10 seconds later, whatever the result.
     * The callback builds the label and posts it to mHandler.
     */
    private void updateSleepTime() {
        HashMap<String, Object> conditionMap = new HashMap<String, Object>();
        MpdCommonRequest.getStopPlayerTimers(conditionMap, new IMpdDataCallback<OtherStatus>() {
            @Override
            public void onSuccess(OtherStatus data) {
                String strTime = "";
                mSettedSleepTimes = data.getmSleeptime_setted();
                // A set time of 0 or less means no timer is running, and the label shows the fixed
                // off text.
                if (mSettedSleepTimes > 0) {
                    mIsShowSleepTimingBtn = true;
                    mLeftSleepTimes = data.getmSleeptime_left();
                    if (mLeftSleepTimes > 0) {
                        int time = mLeftSleepTimes;
                        // Only the two largest units are shown. For 3725 seconds left: above 3600,
                        // so "1" plus hours, leaving 125; above 60, so "2" plus minutes, and the 5
                        // seconds are dropped. 45 seconds gives "45" plus seconds. Exactly 3600 is
                        // not above 3600, so it gives "60" plus minutes.
                        if (time > 3600) {
                            strTime += time / 3600 + getString(R.string.hours);
                            time %= 3600;
                        }
                        if (time > 60) {
                            strTime += time / 60 + getString(R.string.mintue);
                        } else if (strTime.length() == 0) {
                            strTime += time + getString(R.string.seconds);
                        }
                    } else {
                        strTime = "关闭";
                    }
                } else {
                    mIsShowSleepTimingBtn = false;
                    strTime = "关闭";
                }

                // The text is passed in as mObject1 so the posted runnable reads the value built
                // in this callback.
                EasyRunnable addr = new EasyRunnable(strTime) {

                    @Override
                    public void run() {
                        String strTime = (String) mObject1;
                        mSettedSleepTV.setText(strTime);
                    }
                };
                mHandler.post(addr);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });

        // Removes any pending refresh first, so calls from onResume and from the handler never
        // stack up into several timers.
        mSleepTimeHandle.removeMessages(MSG_SLEEPTIME);
        mSleepTimeHandle.sendEmptyMessageDelayed(MSG_SLEEPTIME, 10000);

    }

    private void updateSleepTimeingButton() {
    }

    /**
     * Shows a non-cancelable waiting dialog, then sends the reset request. The dialog is dismissed
     * in both callbacks, so it always closes once the request reports back.
     */
    private void restoreFactorySettings() {
        showRestoreFactorySettingsDialogDialog();
        HashMap<String, Object> conditionMap = null;
        BcsCommonRequest.restoreFactorySettings(conditionMap, new IBcsDataCallback<DeviceResultInfo>() {

            @Override
            public void onSuccess(DeviceResultInfo data) {
                dismissRestoreFactorySettingsDialogDialog();
                if (data.result == DeviceResultInfo.RESULT.ok) {
                    showToast(getString(R.string.restore_factory_settings) + getString(R.string.success));

                    // After a successful reset, the saved device and Wi-Fi info is cleared so the
                    // app behaves as if it had never connected, and ServerMessageActivity is
                    // opened.
                    mAppConfig.setIsConnectDeviceEver(false);
                    mAppConfig.saveLastPhoneConnectInfo("", "", "", "", false);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ServerMessageActivity.class);
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.restore_factory_settings) + getString(R.string.fail));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                dismissRestoreFactorySettingsDialogDialog();
                showToast(getString(R.string.restore_factory_settings) + getString(R.string.fail) + "ErrCode:" + errorCode + "，MSG=" + errorMsg);
            }
        });
    }

    /**
     * Creates and shows the dialog only once; later calls only refresh its title. The destroy
     * listener clears the field so the next reset builds a new one.
     */
    public void showRestoreFactorySettingsDialogDialog() {
        if (mRestoreFactorySettingsDialogFragment == null) {
            mRestoreFactorySettingsDialogFragment = new PromptModeDialogFragment();
            mRestoreFactorySettingsDialogFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {

                @Override
                public void onDestroy() {
                    mRestoreFactorySettingsDialogFragment = null;
                }
            });
            mRestoreFactorySettingsDialogFragment.setCancelable(false);
            mRestoreFactorySettingsDialogFragment.show(mFragmentManager);
        }
        mRestoreFactorySettingsDialogFragment.setTitle(getString(R.string.device) + getString(R.string.just) + getString(R.string.restore_factory_settings) + "\n" + getString(R.string.waiting));
    }

    /**
     * Setting the field to null right after dismissing lets a new dialog be created even if the
     * destroy callback has not run yet.
     */
    public void dismissRestoreFactorySettingsDialogDialog() {
        if (mRestoreFactorySettingsDialogFragment != null) {
            mRestoreFactorySettingsDialogFragment.dismissAllowingStateLoss();
            mRestoreFactorySettingsDialogFragment = null;
        }
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_settings;
    }

    @Override
    public String getFragmentName() {
        return "SettingsFragment";
    }

    @Override
    protected boolean hasMpd() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (first) {
            first = false;
        }
        updateSleepTime();
        // Device info must be non-null; only the exact string "1" selects stereo.
        if (mAppContext.mDeviceInfo2.stereo.compareTo("1") == 0) {
            m_Stereo = 1;
        } else {
            m_Stereo = 0;
        }
        updateStereoButton();

    }

    @Override
    public void onPause() {
        super.onPause();
        mSleepTimeHandle.removeMessages(MSG_SLEEPTIME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void tryConnectToDevice() {
        // Stores the device's host address as the IP to connect to; nothing happens when no
        // address is known.
        if (mAppContext.mAddrDevice != null) {
            mAppConfig.setConnectToIp(mAppContext.mAddrDevice.getHostAddress());
        }
    }

    public void showDialogScanLocalMusic() {
        // No dialog is shown while paused, so the later dismiss call finds nothing to close.
        if (mIsPaused)
            return;
        if (mDialogScanLocalMusic == null) {
            mDialogScanLocalMusic = new BusyDialogFragment();
            mDialogScanLocalMusic.setOnDialogDestroyListener(new OnDialogDestroyListener() {

                @Override
                public void onDestroy() {
                    mDialogScanLocalMusic = null;
                }
            });
            mDialogScanLocalMusic.show(mFragmentManager);
        }
        mDialogScanLocalMusic.setContent("扫描本地歌曲中...");
    }

    public void dismissDialogScanLocalMusic() {
        if (mDialogScanLocalMusic != null) {
            mDialogScanLocalMusic.dismissAllowingStateLoss();
            mDialogScanLocalMusic = null;
        }
    }

    /**
     * In phone-as-AP mode, the hotspot must be on and its configured SSID and key, with quotes
     * stripped, must equal the recorded setup credentials. Otherwise the phone's current Wi-Fi
     * SSID must equal the last saved one. Any mismatch returns false.
     */
    private boolean checkCurrentConnection() {
        // 配置设备状态下
        if (SetupMusicSysDataMgr.instance().ismIsPhoneAsAP()) {
            if (UtilWifi.getInstance().isWifiApEnabled(getActivity())) {
                String curSsid = SetupMusicSysDataMgr.instance().getmConnWifiSSID();
                String curPwd = SetupMusicSysDataMgr.instance().getmConnWifiPwd();
                WifiConfiguration wifiConfiguration = App.mInstance.getWifiApConfiguration();
                String ssid = wifiConfiguration.SSID;
                String pwd = wifiConfiguration.preSharedKey;
                ssid = ssid.replaceAll("\"", "");
                pwd = pwd.replaceAll("\"", "");
                if (!ssid.equals(curSsid) || !pwd.equals(curPwd)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            String ssid = mAppConfig.getLastPhoneConnectWifiName();

            String wifiName = UtilWifi.getInstance().getConnectWifiSsid(getActivity());
            if (!wifiName.equals(ssid)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult,requestCode=" + requestCode
                + ",resultCode=" + resultCode + ",data=" + data);
        // Request codes other than these two are ignored.
        switch (requestCode) {
            case REQUEST_CODE_CONFIG_DEVICE:
                // The restore happens first, so the nickname check below compares the restored
                // snapshot with the name the setup screen left.
                mBackupInfo.restore();
                // An empty nickname from setup is treated as no change. A new name is written
                // back, broadcast so the title bar updates, saved as the last device nickname and
                // shown here.
                if (!mAppContext.mDeviceInfo2.nickname.equals(SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().nickname) &&
                        !SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().nickname.isEmpty()) {
                    mAppContext.mDeviceInfo2.nickname = SetupMusicSysDataMgr.instance().getmSetupDeviceInfo2().nickname;

                    //更新title上面的设备信息
                    Intent intent = new Intent("com.minelix.solo.TitleBarFragment.UpdateDeviceNickname");
                    getActivity().sendBroadcast(intent);

                    SetupMusicSysDataMgr.instance().setmIsHasGetDeviceInfo(true);
                    mAppConfig.setLastConnectDeviceNickName(mAppContext.mDeviceInfo2.nickname);
                    mTextViewDeviceName.setText(mAppContext.mDeviceInfo2.nickname);
                }
                break;
            case REQUEST_CODE_CONNECT_OTHERAUDIO:
                // Restores the snapshot taken before ConnectOtherDeviceActivity, then resumes the
                // connection that was paused and clears the connect-other flag.
                mBackupInfo.restore();
                mAppContext.reconnectToDevice();
                SetupMusicSysDataMgr.instance().setmIsConnectOtherDevice(false);
                break;
        }
    }


    void updateBrightnessStatus(boolean isShow) {

    }
}
