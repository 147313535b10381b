/*
 * Checks whether newer versions of the phone app and of the connected device exist, shows what it
 * found and drives both upgrades from one dialog. In initViews it either builds its own Upgrade
 * and UpgradeDevice checkers and starts a version check, or uses checkers injected through
 * setPhoneUpgrade/setDeviceUpgrade and shows their offer at once without checking. Check and
 * download replies come back as messages on mHandler, which set the checked flags and call
 * onVersionChecked, or update the progress bar and install the downloaded file. Device upgrade
 * progress arrives through a BcsIdleManager listener that is registered in initViews and removed
 * in onDestroyView. When the device finishes, the phone app is upgraded next if it is also behind.
 */
package com.minelix.solo.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minelix.ams501lib.communicate.BcsCommonRequest;
import com.minelix.ams501lib.communicate.IBcsDataCallback;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfo;
import com.minelix.ams501lib.communicate.data.DeviceIdleInfoList;
import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.ams501lib.communicate.data.DeviceResultInfo;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.util.UpgradeBase;
import com.minelix.solo.R;
import com.minelix.solo.util.BcsIdleManager;
import com.minelix.solo.util.ChConfig;
import com.minelix.solo.util.Upgrade;
import com.minelix.solo.util.UpgradeDevice;
import com.minelix.solo.util.UpgradeDeviceInternal;
import com.minelix.solo.util.UpgradeInternal;

import java.lang.ref.WeakReference;

/**
 * Runs in one of two display modes, chosen by mIsPopDialogModule before initViews. The default
 * mode keeps the title bar and the open animation. The popup module mode hides the title bar, uses
 * a translucent background, fixes the content to five lines and clears the no-dim flag.
 */
public class UpgradeDialogFragment extends BaseDialogFragment {

    private Context mContext = null;

    private TextView mTextViewTitle1 = null;
    private TextView mTextViewTitle2 = null;
    Button mBtnUpgrade = null;
    Button mBtnCheck = null;
    private TextView mTextViewContent = null;
    private String mTitle1="";
    private ViewGroup mViewGroupFragmentUpgrade = null;
    private ViewGroup mViewGroupTitleBar = null;
    private ViewGroup mViewGroupProgress = null;
    private ProgressBar mProgressBar = null;
    private TextView mTvProgress = null;
    /**
     * Guards against starting a second device upgrade. It is set just before the request is sent,
     * and cleared by the request's error callback or by an idle report of ok, failed, newest or
     * normal.
     */
    private boolean mIsInDeviceUpgrading = false;
    /**
     * Set when the phone app download starts and cleared when MSG_downloadFinish arrives, so a
     * second press only shows a toast.
     */
    private boolean mIsInPhoneUpgrading = false;
    /**
     * True when the caller injected the phone checker before initViews. No version check is then
     * run, onVersionChecked offers the upgrade at once, and updateUpgradeButton(false) leaves the
     * buttons untouched.
     */
    boolean mIsExternalCallUpgradePhone = false;
    /**
     * Same as the phone flag, for an injected device checker. When this is true and the phone flag
     * is false, a finished device upgrade ends with the restart prompt instead of a phone upgrade.
     */
    boolean misExternalCallUpgradeDevice = false;
    /**
     * Records whether the progress row has already been made visible. initViewProgress clears it
     * so that the next progress update reveals the row again.
     */
    private boolean mIsShowProgress = false;
    /**
     * Set when the device reports a successful upgrade. It is read in onGetIdle to open the
     * restart dialog in external device-only mode.
     */
    private boolean mIsRestartPhoneApp = false;
    private Button mBtnExit = null;

    private static final String TAG = "UpgradeFragment";
    private static boolean TEST_UPGRADE = true;
    Upgrade mUpgrade=null;
    UpgradeDevice mUpgradeDevice=null;
    /**
     * Set by mHandler when the phone check replies. onVersionChecked waits until this is true and
     * the device check is also done or there is no device checker. The check button resets it.
     */
    boolean mIsVersionCheckedPhoneApp;
    /**
     * Set by mHandler when the device check replies. It is reset together with the phone flag.
     */
    boolean mIsVersionCheckedDevice;
    private boolean mFirst;
    /**
     * Waiting prompt shown while the device reports busy; null means no prompt is shown. Both its
     * destroy listener and dismissUpgradingDeviceDialog reset it to null.
     */
    private PromptModeDialogFragment mUpgradingDeviceDialogFragment;
    BcsIdleManager.OnBcsIdleListener mOnBcsIdleListener;
    /**
     * A width or height equal to 0 means no override, so the base class size is used.
     */
    private static final int DEFAULT_WIDTH_HEIGHT_FLAG = 0;
    private static final int  MAX_PROGRESS = 100;
    /**
     * Optional listener, notified by exitUpgradeFragment before the dialog is dismissed.
     */
    private IUpgradeDialogFragment mIUpgradeDialgoFragment = null;
    public interface IUpgradeDialogFragment{
        void onIUpgradeDialogFragmentExit();
    }


    //是否在弹出框模块中
    private boolean mIsPopDialogModule = false;

    public void setmIsPopDialogModule(boolean mIsPopDialogModule) {
        this.mIsPopDialogModule = mIsPopDialogModule;
    }

    public void setmIUpgradeDialgoFragment(IUpgradeDialogFragment mIUpgradeDialgoFragment) {
        this.mIUpgradeDialgoFragment = mIUpgradeDialgoFragment;
    }

    /**
     * Reported through isNotDimBehide. setDialogModuleView sets it to false in popup module mode
     * and to true otherwise.
     */
    private boolean mIsNotDimBehide = true;

    @Override
    public boolean isNotDimBehide() {
        return mIsNotDimBehide;
    }

    //宽度只有在弹框中起作用,弹框中使用
    private int mDiaglogWidth = DEFAULT_WIDTH_HEIGHT_FLAG;
    //高度只有在弹框中起作用,弹框中使用
    private int mDialogHeight= DEFAULT_WIDTH_HEIGHT_FLAG;

    public void setmDiaglogWidth(int mDiaglogWidth) {
        this.mDiaglogWidth = mDiaglogWidth;
    }

    public void setmDialogHeight(int mDialogHeight) {
        this.mDialogHeight = mDialogHeight;
    }

    @Override
    public int getDialogWidth() {
        // An override of 600 returns 600; the default 0 defers to the base class.
        return mDiaglogWidth != DEFAULT_WIDTH_HEIGHT_FLAG ? mDiaglogWidth :super.getDialogWidth();
    }

    @Override
    public int getDialogHeight() {
        return mDialogHeight != DEFAULT_WIDTH_HEIGHT_FLAG ? mDialogHeight : super.getDialogHeight();
    }

    @Override
    public void initViews(View paramView) {
        super.initViews(paramView);
        // The open animation is applied only outside popup module mode.
        if(!mIsPopDialogModule){
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimatioin;	//设置弹出动画
        }
        InitAllView(paramView);
        mContext = getActivity();
        mFirst = true;
        mIsVersionCheckedPhoneApp = false;
        mIsVersionCheckedDevice = false;
        mIsRestartPhoneApp = false;
        if(isNeverUpgrade()){
            return;
        }

        //如果外部调用者没有设置升级类，那么就说明是该模块自身负责检测及升级
        if(mUpgrade == null && mUpgradeDevice == null) {
            mIsExternalCallUpgradePhone = false;
            misExternalCallUpgradeDevice = false;
            if (mAppContext.mIsTestInternal) {
                mUpgrade = new UpgradeInternal(getActivity(), mHandler);
            } else {
                mUpgrade = new Upgrade(getActivity(), mHandler);
            }

            if (mAppContext.mDeviceInfo2 != null) {
                if (mAppContext.mIsTestInternal) {
                    mUpgradeDevice = new UpgradeDeviceInternal(getActivity(), mHandler);
                } else {
                    mUpgradeDevice = new UpgradeDevice(getActivity(), mHandler);
                }
            }

            if (mUpgradeDevice != null && mAppContext.mDeviceInfo2 != null) {
                mUpgradeDevice.setUpgradeDeviceParam(mAppContext.mDeviceInfo2);
            }

            // Both replies arrive later on mHandler as MSG_checkNewVersion and
            // MSG_checkNewVersionDeviceApp.
            startCheckNewVersion();
        }else{
            //如果外部调用者指定了升级类，那么版本检测由外部进行，该模块不再自行检测
            if(mUpgrade != null){
                mIsExternalCallUpgradePhone = true;
            }
            if(mUpgradeDevice != null){
                misExternalCallUpgradeDevice = true;
            }
        }

        setDialogModuleView();

        // When there is no checker at all, the no-info text is shown and neither the listener nor
        // the offer is set up.
        if(!checkPhoneAndDeviceUpgrade()){
            return;
        }
        // The listener is needed only when a device can be upgraded. It holds the fragment weakly
        // and is removed in onDestroyView.
        if(mUpgradeDevice != null) {
            mOnBcsIdleListener = new MyOnBcsIdleListener(this);
            mAppContext.mBcsIdleManager.addOnBcsIdleListener(mOnBcsIdleListener);
        }
        // In external mode no check reply will ever arrive, so the offer has to be built here.
        if(mIsExternalCallUpgradePhone || misExternalCallUpgradeDevice){
            onVersionChecked();
        }
    }

    /**
     * Must run after InitAllView because it changes the bound views. It also decides the no-dim
     * flag for this mode.
     */
    private void setDialogModuleView() {
        if(mIsPopDialogModule){
            //隐藏标题
            mViewGroupTitleBar.setVisibility(View.GONE);
            //设置背景色
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                mViewGroupFragmentUpgrade.setBackground(new ColorDrawable(getResources().getColor(R.color.bng_trans_dialog_a)));
            }else{
                mViewGroupFragmentUpgrade.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bng_trans_dialog_a)));
            }

            //设置内容的显示
            int num = 5;
            mTextViewContent.setMaxLines(num);
            mTextViewContent.setMinLines(num);
            mIsNotDimBehide = false;
        }else{
            mIsNotDimBehide = true;
        }
    }

    /**
     * Counts as external only when called before initViews. It points the checker's messages at
     * this fragment's handler so that download replies land here. The argument must not be null,
     * because setmHandler is called on it.
     */
    public void setPhoneUpgrade(Upgrade upgrade){
        mUpgrade = upgrade;
        mUpgrade.setmHandler(mHandler);
    }
    /**
     * Same rules as setPhoneUpgrade, for the device checker.
     */
    public void setDeviceUpgrade(UpgradeDevice upgradeDevice){
        mUpgradeDevice = upgradeDevice;
        mUpgradeDevice.setmHandler(mHandler);
    }
    /**
     * The message is written only once the content view exists, but the flag is returned either
     * way so that every caller stops.
     */
    private boolean isNeverUpgrade() {
        if(ChConfig.NerverUpgrade) {
            if (mTextViewContent != null) {
                mTextViewContent.setText(getString(R.string.current) + getString(R.string.config) + getString(R.string.no) + getString(R.string.upgrade) + getString(R.string.program));
            }
        }
        return ChConfig.NerverUpgrade;
    }

    /**
     * Writes the no-info text and returns false when neither checker exists; each button and
     * initViews stop on false.
     */
    private boolean checkPhoneAndDeviceUpgrade() {
        if(mUpgradeDevice == null && mUpgrade == null){
            mTextViewContent.setText(getString(R.string.not_have)+getString(R.string.upgrade)+getString(R.string.infomation));
            return false;
        }
        return true;
    }

    /**
     * Expects a value from 0 to MAX_PROGRESS. For example, 25 fills a quarter of the bar and shows
     * "25%". The first call reveals the hidden row.
     */
    private void updateUpgradeProgress(int progress) {
        if(!mIsShowProgress){
            mIsShowProgress = true;
            mViewGroupProgress.setVisibility(View.VISIBLE);
        }
        mProgressBar.setProgress(progress);
        mTvProgress.setText(progress+"%");

    }

    /**
     * Binds the views and wires the back, exit, upgrade and check buttons. A title given to
     * setmTitle1 before the view existed is applied here.
     */
    protected void InitAllView(View view) {

        mTextViewTitle1 = (TextView) view.findViewById(R.id.tv_title1_fragment_upgrade);
        mTextViewTitle2 = (TextView) view.findViewById(R.id.tv_title2_fragment_upgrade);
        mTextViewContent = (TextView)view.findViewById(R.id.txt_content);
        mTextViewContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mViewGroupFragmentUpgrade = (ViewGroup)view.findViewById(R.id.llayout_fragment_upgrade);
        mViewGroupTitleBar = (ViewGroup)view.findViewById(R.id.titlebar_fragment_upgrade);

        mViewGroupProgress = (ViewGroup)view.findViewById(R.id.llayout_progress_fragment_upgrade);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar_fragment_upgrade);
        mTvProgress = (TextView)view.findViewById(R.id.tv_progress_fragment_upgrade);
        mProgressBar.setMax(MAX_PROGRESS);

        //退出升级界面按钮
        mBtnExit = (Button)view.findViewById(R.id.btn_exit_fragment_upgrade);
        mBtnExit.setOnClickListener(mOnClickListener);

        if(mTitle1 != null && !mTitle1.isEmpty()){
            mTextViewTitle1.setText(mTitle1);
        }
        // The progress row starts hidden until a download reports.
        initViewProgress();
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitUpgradeFragment();
            }
        });
        mBtnUpgrade = (Button)view.findViewById(R.id.btn_upgrade);
        // The device goes first. The phone app is upgraded directly only when the device has no
        // fetched, newer version. Otherwise the phone step follows from onGetIdle once the device
        // reports done. For example, a newer device build plus a newer phone code starts only the
        // device upgrade.
        mBtnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNeverUpgrade()){
                    return;
                }

                if(!checkPhoneAndDeviceUpgrade()){
                    return;
                }
                int deviceCompareResult = 0;
                boolean isDeviceVersionOk = false;
                if(mUpgradeDevice != null) {
                    getMatchedDeviceAppInfo();
                    deviceCompareResult = compareDeviceVersion();
                    isDeviceVersionOk = mUpgradeDevice.mIsGetVersionOK;
                }
                int phoneCompareResult = 0;
                if(mUpgrade != null) {
                    phoneCompareResult = comparePhoneVersion();
                }
                if(isDeviceVersionOk && deviceCompareResult > 0){
                    startUpgradeDeviceApp();
                }else if(phoneCompareResult > 0){
                    startUpgradePhone();
                }
            }
        });
        mBtnCheck = (Button)view.findViewById(R.id.btn_check_fragment_upgrade);
        mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNeverUpgrade()){
                    return;
                }

                if(!checkPhoneAndDeviceUpgrade()){
                    return;
                }
                // Clearing both checked flags makes onVersionChecked wait for two fresh replies
                // before it updates the text.
                initViewProgress();
                mIsVersionCheckedPhoneApp = false;
                mIsVersionCheckedDevice = false;
                mTextViewTitle2.setText(getResources().getString(R.string.check_new_version));
                mTextViewContent.setText("");
                startCheckNewVersion();
            }
        });
    }

    /**
     * Passes the message codes that each checker posts back to mHandler when its check completes.
     * The order in which the replies arrive is not fixed by this call.
     */
    private void startCheckNewVersion() {
        if(mUpgradeDevice != null) {
            mUpgradeDevice.startCheckNewVersion(MSG_checkNewVersionDeviceApp);
        }
        if(mUpgrade != null) {
            mUpgrade.startCheckNewVersion(MSG_checkNewVersion);
        }
    }

    /**
     * Safe to call before or after the view exists: the value is stored for InitAllView and
     * applied now if the title is already bound.
     */
    public void setmTitle1(String title1){
        mTitle1 = title1;
        if(mTextViewTitle1 != null){
            mTextViewTitle1.setText(title1);
        }
    }

    /**
     * The listener is notified before dismissal. dismissAllowingStateLoss lets this work even
     * after the activity state has been saved.
     */
    private void exitUpgradeFragment() {
        if(mIUpgradeDialgoFragment != null){
            mIUpgradeDialgoFragment.onIUpgradeDialogFragmentExit();
        }
        dismissAllowingStateLoss();
    }

    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.btn_exit_fragment_upgrade){
                exitUpgradeFragment();
            }
        }
    };

    /**
     * INVISIBLE keeps the row's space in the layout, so the content does not shift when progress
     * appears. The null check covers calls made before views are bound.
     */
    private void initViewProgress() {
        if(mViewGroupProgress != null) {
            mViewGroupProgress.setVisibility(View.INVISIBLE);
            mProgressBar.setProgress(0);
            mIsShowProgress = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mFirst) {
            mFirst = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        if(mOnBcsIdleListener != null) {
            mAppContext.mBcsIdleManager.removeOnBcsIdleListener(mOnBcsIdleListener);
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Called once for each upgrade-type entry in an idle report. A busy report only shows or
     * refreshes the waiting prompt, because the tail does nothing while mIsInDeviceUpgrading is
     * still true. Other reports dismiss the prompt and then set the state.
     */
    void onGetIdle(DeviceIdleInfo info){
        if(info.upgrade == DeviceIdleInfo.UPGRADE.busy){
            showUpgradingDeviceDialog();
        }else{
            dismissUpgradingDeviceDialog();
            if(info.upgrade == DeviceIdleInfo.UPGRADE.ok){
                // A successful device upgrade pauses the device connection and marks the phone app
                // as needing a restart.
                mAppContext.pauseConnectToDevice();
                Toast(getString(R.string.device)+getString(R.string.upgrade)+getString(R.string.success));
                mIsRestartPhoneApp = true;
                mIsInDeviceUpgrading = false;
                // The app is to restart, so the offer shown again with the prompt's end closes.
                if(mIsPopDialogModule && getDialog() != null) {
                    getDialog().hide();
                }
            }else if(info.upgrade == DeviceIdleInfo.UPGRADE.failed){
                Toast(getString(R.string.audio)+getString(R.string.upgrade)+getString(R.string.fail));
                mIsInDeviceUpgrading = false;
                // After a failure the device connection is restored and the buttons reset. The
                // early return keeps the phone upgrade from starting.
                mAppContext.reconnectToDevice();
                mTextViewTitle2.setText(getString(R.string.upgrade)+getString(R.string.audio) + getString(R.string.fail));
                updateUpgradeButton(false);
                return;
            }else if(info.upgrade == DeviceIdleInfo.UPGRADE.newest || info.upgrade == DeviceIdleInfo.UPGRADE.normal){
                Toast(getString(R.string.device)+getString(R.string.already_the_newest));
                mIsInDeviceUpgrading = false;
            }
            else{
                Toast("unkneo upgrade upgrade:"+info.upgrade);
            }
        }
        // External device-only mode ends with the restart prompt after success. In any other mode,
        // once the device is idle, the phone app is upgraded if its code is newer. For example, an
        // available code of 12 against a current code of 10 starts the download; otherwise
        // "finished" is shown.
        if(!mIsInDeviceUpgrading && misExternalCallUpgradeDevice && !mIsExternalCallUpgradePhone){
            if(mIsRestartPhoneApp){
                InfoDialogFragment.openDialogNeedRestartApp(mContext, mFragmentManager);
            }
        }else if(!mIsInDeviceUpgrading){
            int phoneCompareResult = comparePhoneVersion();
            if(phoneCompareResult > 0){
                startUpgradePhone();
            }else{
                mTextViewTitle2.setText(getString(R.string.upgrade)+getString(R.string.finish));
                updateUpgradeButton(false);
            }
        }
    }

    /**
     * In popup mode this dialog hides itself behind the prompt. The prompt is created once and
     * cannot be cancelled, and repeated busy reports only refresh its title. After the prompt is
     * destroyed, the next busy report creates a new one.
     */
    public void showUpgradingDeviceDialog() {
        if(mIsPopDialogModule) {
            getDialog().hide();
        }
        if (mUpgradingDeviceDialogFragment == null) {
            mUpgradingDeviceDialogFragment = new PromptModeDialogFragment();
            mUpgradingDeviceDialogFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    mUpgradingDeviceDialogFragment = null;
                }
            });
            mUpgradingDeviceDialogFragment.setCancelable(false);
            mUpgradingDeviceDialogFragment.show(mFragmentManager);
        }

        mUpgradingDeviceDialogFragment.setTitle(getString(R.string.device) + getString(R.string.just) +
                getString(R.string.upgrade) + "\n" +getString(R.string.waiting));
    }

    /**
     * Shows this dialog again only when a prompt actually existed and this is popup mode.
     */
    public void dismissUpgradingDeviceDialog() {
        if (mUpgradingDeviceDialogFragment != null) {
            mUpgradingDeviceDialogFragment.dismissAllowingStateLoss();

            mUpgradingDeviceDialogFragment = null;
            if(mIsPopDialogModule && getDialog() != null) {
                getDialog().show();
            }
        }
    }
    /**
     * Passing true shows the upgrade and exit buttons and hides check. Passing false does the
     * reverse, except in external mode, where the buttons are left as they are.
     */
    private void updateUpgradeButton(boolean isShowUpgradeButton){
        if(isShowUpgradeButton){
            mBtnCheck.setVisibility(View.GONE);
            mBtnUpgrade.setVisibility(View.VISIBLE);
            mBtnExit.setVisibility(View.VISIBLE);
        }else{
            if(mIsExternalCallUpgradePhone || misExternalCallUpgradeDevice){
                return;
            }
            mBtnCheck.setVisibility(View.VISIBLE);
            mBtnUpgrade.setVisibility(View.GONE);
            mBtnExit.setVisibility(View.GONE);
        }
    }

    /**
     * In external mode the offer is always shown, built from the injected checkers' fields without
     * any comparison. In self mode it runs only when every needed check has replied, so the first
     * of two replies changes nothing. Errors are shown before any comparison, with a phone error
     * taking priority; after that, a newer version on either side produces the offer.
     */
    void onVersionChecked(){
        boolean isExistNewVersion = false;
        String strContent = "";
        if(mIsExternalCallUpgradePhone || misExternalCallUpgradeDevice){
            isExistNewVersion = true;
            mTextViewTitle2.setText(getResources().getString(R.string.found_new_version));
            //外部调用者调用手机升级
            if(mUpgrade != null){
                strContent += getShowUpgradePhoneVer();
                strContent += mUpgrade.mAndroidPhoneDescription + "\n";
                strContent += "\n";
            }

            //外部调用者调用设备升级
            if(mUpgradeDevice != null) {
                UpgradeDevice.DeviceAppInfo deviceAppInfo = getMatchedDeviceAppInfo();
                strContent += getShowUpgradeDeviceVer(deviceAppInfo);
                if (deviceAppInfo != null) {
                    strContent += deviceAppInfo.description + "\n";
                }
            }
        }else if(mIsVersionCheckedPhoneApp && (mIsVersionCheckedDevice || mUpgradeDevice == null)) {
            if(mUpgrade == null){
                mTextViewContent.setText(getString(R.string.not_have)+getString(R.string.upgrade)+getString(R.string.infomation));
            }else {
                if (mUpgrade.mError != UpgradeBase.ERROR.none) {
                    mTextViewTitle2.setText(getResources().getString(R.string.error));
                    mTextViewContent.setText(getString(R.string.check_new_version)+getString(R.string.error)+
                            "=" + mUpgrade.mError);
                } else if (mUpgradeDevice != null && mUpgradeDevice.mError != UpgradeBase.ERROR.none) {
                    mTextViewTitle2.setText(getResources().getString(R.string.error));
                    mTextViewContent.setText(getString(R.string.check_new_version)+getString(R.string.error)+
                            "=" + mUpgradeDevice.mError);
                } else {

                    UpgradeDevice.DeviceAppInfo deviceAppInfo = getMatchedDeviceAppInfo();
                    int deviceCompareResult = compareDeviceVersion();
                    int phoneCompareResult = comparePhoneVersion();

                    // For example, a phone comparison of 1 with a device comparison of 0 lists
                    // only the phone version and its description.
                    if (phoneCompareResult > 0 || deviceCompareResult > 0) {
                        isExistNewVersion = true;
                        mTextViewTitle2.setText(getResources().getString(R.string.found_new_version));
                        if (phoneCompareResult > 0) {
                            strContent += getShowUpgradePhoneVer();
                            strContent += mUpgrade.mAndroidPhoneDescription + "\n";
                            strContent += "\n";
                        }
                        if (deviceCompareResult > 0) {
                            // deviceAppInfo is non-null here, because compareDeviceVersion returns
                            // 1 only when an entry matched.
                            strContent += getShowUpgradeDeviceVer(deviceAppInfo);
                            strContent += deviceAppInfo.description + "\n";
                        }
                    } else {
                        // When nothing is newer, the current phone version and device software
                        // version are listed, each only when known.
                        mTextViewTitle2.setText(getResources().getString(R.string.already_the_newest));
                        strContent = "";
                        String strPhoneVer = mUpgrade.getCurVerName();
                        if (strPhoneVer != null) {
                            strContent += getResources().getString(R.string.phone_app_version) + ":" + strPhoneVer + "\n";
                            strContent += "\n";
                        }
                        if (mAppContext.mDeviceInfo2 != null && mAppContext.mDeviceInfo2.softwareversion != null) {
                            strContent += getResources().getString(R.string.device_software_version) + ":" +
                                    mAppContext.mDeviceInfo2.softwareversion + "\n";
                        }
                        if (mTextViewContent != null) {
                            mTextViewContent.setText(strContent);
                        }
                    }
                }
            }
        }
        // Text and buttons are set together only when there is an offer; the other branches write
        // their own text.
        if(isExistNewVersion){
            updateUpgradeButton(true);
            mTextViewContent.setText(strContent);
        }
    }

    /**
     * Builds "label:versionName" plus a newline from the checked version, or "" when there is no
     * phone checker.
     */
    private String getShowUpgradePhoneVer(){
        String rst = "";
        if(mUpgrade != null){
            rst += getResources().getString(R.string.phone_app_version)+":"+mUpgrade.mAndroidPhoneVerName+"\n";
        }
        return rst;
    }
    /**
     * Formats the available version as high.mid.low; for example, 1, 3 and 0 give "1.3.0". Returns
     * "" for null.
     */
    private String getShowUpgradeDeviceVer(UpgradeDevice.DeviceAppInfo deviceAppInfo){
        String rst = "";
        if (deviceAppInfo != null) {
            rst += getResources().getString(R.string.device_software_version) + ":" +
                    deviceAppInfo.softwareVersionH + "." + deviceAppInfo.softwareVersionM + "." + deviceAppInfo.softwareVersionL + "\n";
        }
        return rst;
    }

    /**
     * Returns the first entry, in list order, with any type range that includes the device's
     * hardwaretype, bounds inclusive. For example, hardwaretype 5 matches a range of 3 to 7.
     * Returns null when device info or the checker is missing, or when nothing matches.
     */
    UpgradeDevice.DeviceAppInfo getMatchedDeviceAppInfo(){
        if(mAppContext.mDeviceInfo2 == null || mUpgradeDevice == null){
            return null;
        }
        DeviceInfo2 deviceInfo2 = mAppContext.mDeviceInfo2;
        for(UpgradeDevice.DeviceAppInfo deviceAppInfo : mUpgradeDevice.mDeviceAppInfoList){
            for(UpgradeDevice.DeviceTypeRange typeRange : deviceAppInfo.deviceTypeList) {
                if(deviceInfo2.hardwaretype >= typeRange.min && deviceInfo2.hardwaretype <= typeRange.max) {
                    return deviceAppInfo;
                }
            }
        }
        return null;
    }

    /**
     * Compares the high, mid and low parts in that order. It returns 1 when the available version
     * is newer and 0 when they are equal or there is nothing to compare. It returns -1 when there
     * is no checker or the available version is older. For example, 1.3.0 against 1.2.9 gives 1 at
     * the mid part, and 1.2.0 against 1.3.0 stays -1.
     */
    int compareDeviceVersion(){
        int deviceCompareResult = -1;
        if(mUpgradeDevice == null){
            return deviceCompareResult;
        }
        UpgradeDevice.DeviceAppInfo deviceAppInfo = getMatchedDeviceAppInfo();
        DeviceInfo2 deviceInfo2 = mAppContext.mDeviceInfo2;
        if(deviceAppInfo == null || deviceInfo2 == null){
            deviceCompareResult = 0;
        }else{
            if(      deviceAppInfo.softwareVersionH > deviceInfo2.softwareVersionH){
                deviceCompareResult = 1;
            }else if(deviceAppInfo.softwareVersionH == deviceInfo2.softwareVersionH) {
                if(      deviceAppInfo.softwareVersionM > deviceInfo2.softwareVersionM){
                    deviceCompareResult = 1;
                }else if(deviceAppInfo.softwareVersionM == deviceInfo2.softwareVersionM){
                    if(      deviceAppInfo.softwareVersionL > deviceInfo2.softwareVersionL){
                        deviceCompareResult = 1;
                    }else if(deviceAppInfo.softwareVersionL == deviceInfo2.softwareVersionL){
                        deviceCompareResult = 0;
                    }
                }
            }
        }
        return deviceCompareResult;
    }

    /**
     * Compares the checked version code with getCurVerCode. It returns 1 when newer, 0 when equal,
     * and -1 when older or when there is no checker.
     */
    int comparePhoneVersion(){
        int phoneCompareResult = -1;
        if(mUpgrade == null){
            return phoneCompareResult;
        }
        if(      mUpgrade.mAndroidPhoneVerCode > mUpgrade.getCurVerCode()){
            phoneCompareResult = 1;
        }else if(mUpgrade.mAndroidPhoneVerCode == mUpgrade.getCurVerCode()){
            phoneCompareResult = 0;
        }
        return phoneCompareResult;
    }

    /**
     * Runs only when the device version was fetched and is newer. Completion is not learned from
     * the request's callback but from idle reports through the listener. A press while an upgrade
     * is running only shows a toast.
     */
    void startUpgradeDeviceApp(){
        if(mUpgradeDevice == null){
            return;
        }
        getMatchedDeviceAppInfo();
        int deviceCompareResult = compareDeviceVersion();
        if(mUpgradeDevice.mIsGetVersionOK && deviceCompareResult > 0){
            if(!mIsInDeviceUpgrading) {
                mIsInDeviceUpgrading = true;
                // Both callbacks skip all view work once the view is destroyed. onError clears the
                // running flag so that the upgrade can be retried.
                BcsCommonRequest.startDeviceUpgrade(null, new IBcsDataCallback<DeviceResultInfo>() {
                    @Override
                    public void onSuccess(DeviceResultInfo object) {
                        if (isViewDestroyed()) {
                            return;
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (isViewDestroyed()) {
                            return;
                        }
                        mIsInDeviceUpgrading = false;
                        mTextViewTitle2.setText(getString(R.string.upgrade)+getString(R.string.device)+getString(R.string.fail));
                        Toast(getString(R.string.upgrade)+getString(R.string.device)+getString(R.string.fail)+getString(R.string.error_code)+"="+code+
                                        getString(R.string.msg)+"="+msg+"\n"+getString(R.string.please)+getString(R.string.retry)
                        );
                    }
                });
                mTextViewTitle2.setText(getString(R.string.just) + getString(R.string.upgrade) + getString(R.string.audio));
            }else{
                Toast(getString(R.string.just)+getString(R.string.upgrade) + getString(R.string.audio));
            }
        }
    }

    /**
     * Starts the download only when the phone version was fetched and is newer. The checker
     * reports progress and completion to mHandler, and installation starts from there.
     */
    void startUpgradePhone(){
        if(mUpgrade == null){
            return;
        }
        int phoneCompareResult = comparePhoneVersion();
        if(mUpgrade.mIsGetVersionOK && phoneCompareResult > 0){
            if(!mIsInPhoneUpgrading) {
                mIsInPhoneUpgrading = true;
                mUpgrade.downloadFile(mUpgrade.mAndroidPhoneFileName, MSG_downloadProgress, MSG_downloadFinish);
                mTextViewTitle2.setText(getString(R.string.just) + getString(R.string.download) + getString(R.string.phone_app));
                updateUpgradeProgress(0);
            }else{
                Toast(getString(R.string.just) + getString(R.string.download) + getString(R.string.phone_app));
            }
        }
    }

    /**
     * release clears these codes from mHandler's queue so that pending replies do not run after
     * release.
     */
    public int[] ARRAY_HANDLER_MSG = {
            MSG_checkNewVersion,
            MSG_downloadProgress,
            MSG_downloadFinish,
            MSG_checkNewVersionDeviceApp,
            MSG_ShowUpgradingDeviceDialog,
            MSG_OpenReststartDialgo,
    };

    /**
     * The codes are consecutive, from 3 to 8. The checkers receive them as arguments and post them
     * back, so each must stay distinct.
     */
    static final int MSG_checkNewVersion = 3;
    static final int MSG_downloadProgress = MSG_checkNewVersion+1;
    static final int MSG_downloadFinish = MSG_checkNewVersion+2;
    static final int MSG_checkNewVersionDeviceApp = MSG_checkNewVersion+3;
    static final int MSG_ShowUpgradingDeviceDialog = MSG_checkNewVersion+4;
    static final int MSG_OpenReststartDialgo = MSG_checkNewVersion+5;
    /**
     * Drops every message once the view is destroyed, so late checker replies never touch released
     * views.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mIsViewDestroyed){
                return;
            }
            switch (msg.what) {
                case MSG_checkNewVersion: // 检查升级
                    mIsVersionCheckedPhoneApp = true;
                    onVersionChecked();
                    break;
                case MSG_downloadProgress: // 下载进度
                    // Multiplying before dividing keeps the percentage whole, e.g. 512 of 2048
                    // bytes gives 512*100/2048 = 25, where dividing first would give 0. The product
                    // is taken as a long, and an unknown total shows 0.
                    updateUpgradeProgress(msg.arg2 > 0 ? (int)((long)msg.arg1*MAX_PROGRESS/msg.arg2) : 0);
                    break;

                case MSG_downloadFinish: // 下载完成
                {
                    mIsInPhoneUpgrading = false;
                    UpgradeBase.ERROR error = (UpgradeBase.ERROR) msg.obj;
                    if (error == UpgradeBase.ERROR.none) {
                        mTextViewTitle2.setText(getString(R.string.download_complete));
                        updateUpgradeProgress(MAX_PROGRESS);
                        mUpgrade.installAndroid(mUpgrade.mAndroidPhoneFileName);
                    } else {
                        mTextViewTitle2.setText(getResources().getString(R.string.download) + getResources().getString(R.string.fail));
                        Toast(getResources().getString(R.string.download)+getResources().getString(R.string.error)+"=" + error +"\n"+getString(R.string.please)+getString(R.string.retry));
                    }
                    updateUpgradeButton(false);
                }
                break;
                case MSG_checkNewVersionDeviceApp:
                {
                    mIsVersionCheckedDevice = true;
                    onVersionChecked();
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getFragmentLayoutResId() {
        return R.layout.dialog_upgrade;
    }

    @Override
    public String getFragmentName() {
        return CLASS_NAME;
    }

    @Override
    protected void release() {
        // Pending handler messages are cleared after the base release runs.
        super.release();
        clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
    }

    @Override
    protected boolean isDialogProcessKeyBack() {
        exitUpgradeFragment();
        return true;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    protected boolean hasMpd() {
        return false;
    }

    private static final String CLASS_NAME = "UpgradeDialogFragment";

    /**
     * Static, and holding the fragment only weakly, so the idle manager does not keep a dismissed
     * fragment alive. It forwards only the TYPE_Upgrade entries, one call for each, and does
     * nothing once the fragment has been collected.
     */
    static class MyOnBcsIdleListener implements BcsIdleManager.OnBcsIdleListener {


        WeakReference<UpgradeDialogFragment> mRef = null;

        public MyOnBcsIdleListener(UpgradeDialogFragment fragment) {
            super();
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public void onGetIdle(DeviceIdleInfoList infolist) {
            UpgradeDialogFragment fragment = mRef.get();
            if(fragment == null){
                return;
            }
            for (DeviceIdleInfo dev : infolist.mIdleList) {
                if(dev.type == DeviceIdleInfo.TYPE.TYPE_Upgrade) {
                    fragment.onGetIdle(dev);
                }
            }
        }
    }
}
