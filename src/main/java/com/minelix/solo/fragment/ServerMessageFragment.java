/*
 * Startup screen that secures runtime permissions, optionally checks for an app upgrade while on
 * Wi-Fi, then opens one of two activities and finishes its own. initViews either calls
 * checkUpdateApp directly or goes through tryGetPermissions; the permission callbacks,
 * onActivityResult and afterGetPermission all lead back to checkUpdateApp. checkUpdateApp either
 * starts a version check, whose result arrives on mHandler as MSG_checkNewVersion, or posts
 * MSG_JUMP_ACTIVITY. The upgrade dialog's exit callback also sends MSG_JUMP_ACTIVITY, and
 * checkAndJump acts on it. State shared along this path is mUpgradeChecked, which gates the jump,
 * plus mIsWifiAvalible and mCurSsid, which checkUpdateApp records for checkAndJump.
 */
package com.minelix.solo.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.util.UpgradeBase;
import com.minelix.solo.App;
import com.minelix.solo.BuildConfig;
import com.minelix.solo.ConnectOtherDeviceActivity;
import com.minelix.solo.OpenExistMusicSysActivity;
import com.minelix.solo.R;
import com.minelix.solo.util.ChConfig;
import com.minelix.solo.util.Upgrade;
import com.minelix.solo.util.UpgradeInternal;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.Calendar;
import java.util.List;

public class ServerMessageFragment extends BaseSupportFragment {
    private static final String TAG = "ServerMessageFragment";
    TextView mTextViewTitle;
    TextView mTextViewContent;
    /**
     * Handler message codes; MSG_checkNewVersion is also handed to startCheckNewVersion, so the
     * upgrade result comes back with this same what value.
     */
    static final int MSG_checkNewVersion = 3;
    static final int MSG_JUMP_ACTIVITY = 6;
    /**
     * Gate read by checkAndJump; every path that sends MSG_JUMP_ACTIVITY sets it true first, so
     * the jump never happens before a check has finished or been skipped.
     */
    boolean mUpgradeChecked;
    /**
     * Lists the codes that release clears from mHandler, so no queued check result or jump runs
     * after release.
     */
    static final int[] ARRAY_HANDLER_MSG = {MSG_checkNewVersion, MSG_JUMP_ACTIVITY};
    Upgrade mUpgrade;
    WifiManager mWifiManager;
    /**
     * Passed to startActivityForResult for the unknown-sources settings screen; it shares the
     * value 3 with MSG_checkNewVersion, but the two travel on separate channels (activity results
     * vs handler messages).
     */
    private static final int REQUEST_CODE_APP_INSTALL = 3;

    /**
     * Matched in onActivityResult against the write-settings screen's result.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 2;
    /**
     * Set only when Wi-Fi is enabled and the supplicant state is COMPLETED; checkAndJump treats
     * false as "not on any Wi-Fi".
     */
    boolean mIsWifiAvalible = false;
    /**
     * SSID as returned by WifiInfo, possibly wrapped in quotes; checkAndJump strips them before
     * comparing.
     */
    String mCurSsid = "";
    /**
     * Created lazily and set back to null when the dialog exits, so a later upgrade result builds
     * a fresh one.
     */
    private UpgradeDialogFragment mUpgradeDialogFragment = null;
    @Override
    public int getFragmentLayoutResId() {
        return R.layout.fragment_server_message;
    }
    @Override
    public String getFragmentName() {
        return TAG;
    }
    boolean mPermissionChecked;
    /**
     * Does nothing if a dialog already exists, so repeated calls keep a single instance.
     */
    private void createUpgradeDialog(){
        if(null == mUpgradeDialogFragment){
            mUpgradeDialogFragment = new UpgradeDialogFragment();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores shared app-context state so a recreated fragment continues with the values it
        // saved in onSaveInstanceState.
        mAppContext.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAppContext.onSaveInstanceState(outState);
    }

    @Override
    public void initViews(View rootView){
        super.initViews(rootView);
        initAllView(rootView);

        // When all six permissions are already held, the request is skipped and the upgrade check
        // starts at once.
        mPermissionChecked = hasPermissions();
        if (mPermissionChecked) {
            checkUpdateApp();
        } else if(AppContext.getSdkVersionNumber()>= AppContext.getAndroid6_0_SdkVersionNumber()) { // 申请权限
            tryGetPermissions();
        } else {
            // 小于6.0
            checkUpdateApp();
        }

        // Logs when the build was made; Calendar.MONTH counts from zero, hence the +1 (January is
        // 0 and prints as 01).
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(BuildConfig.buildTime);
        Log.d(TAG, String.format("编译日期:%04d年%02d月%02d日%02d时%02d分%02d秒"
                ,calendar.get(Calendar.YEAR)
                ,calendar.get(Calendar.MONTH) + 1
                ,calendar.get(Calendar.DATE)
                ,calendar.get(Calendar.HOUR_OF_DAY)
                ,calendar.get(Calendar.MINUTE)
                ,calendar.get(Calendar.SECOND)));
    }
    /**
     * needCheckUpdate ends true only when Wi-Fi is enabled, connection info exists with supplicant
     * state COMPLETED, and ChConfig.NerverUpgrade is false. The Wi-Fi fields are recorded whenever
     * the connection is complete, even if upgrades are switched off.
     */
    private void checkUpdateApp(){
        boolean needCheckUpdate = false;
        // Uses the application context to obtain the WifiManager rather than the activity.
        mWifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if(wifiInfo != null && SupplicantState.COMPLETED == wifiInfo.getSupplicantState()){
                needCheckUpdate = true;
                mIsWifiAvalible = true;
                mCurSsid=wifiInfo.getSSID();
                if(!ChConfig.NerverUpgrade){
                    needCheckUpdate = true;
                }else{
                    needCheckUpdate = false;
                }
            }else{
                needCheckUpdate = false;
            }
        }else{
            needCheckUpdate = false;
        }

        // Both variants get mHandler, so their results reach handleMessage; mIsTestInternal
        // selects the internal one.
        if (mAppContext.mIsTestInternal) {
            mUpgrade = new MyUpgradeInternal(getActivity(), mHandler);
        } else {
            mUpgrade = new MyUpgrade(getActivity(), mHandler);
        }

        if(needCheckUpdate){
            createUpgradeDialog();
            // Completion arrives later as MSG_checkNewVersion with an UpgradeBase.ERROR in
            // msg.obj.
            mUpgrade.startCheckNewVersion(MSG_checkNewVersion);
        }else{
            // No check is run, so the gate is opened directly and the jump is posted 500 later;
            // the isAdded guard drops it if the fragment has been detached by then.
            mUpgradeChecked = true;
            mHandler.postDelayed( new Runnable() {
                public void run() {
                    if(!isAdded()){
                        return;
                    }
                    mHandler.sendEmptyMessage(MSG_JUMP_ACTIVITY);
                }
            }, 500);

        }
    }
    protected void initAllView(View root) {
        mTextViewTitle = (TextView)root.findViewById(R.id.txt_title);
        mTextViewContent = (TextView)root.findViewById(R.id.txt_hint_info);
    }
    /**
     * On dialog exit, proceeds to the jump and drops the reference, which makes
     * createUpgradeDialog build a new dialog next time.
     */
    private UpgradeDialogFragment.IUpgradeDialogFragment mIUpgradeDialogFragment = new UpgradeDialogFragment.IUpgradeDialogFragment(){

        public void onIUpgradeDialogFragmentExit(){
            mHandler.sendEmptyMessage(MSG_JUMP_ACTIVITY);
            mUpgradeDialogFragment = null;
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Once write-settings is granted, runtime permissions are requested if any are still
            // missing; otherwise the flow continues. A denial finishes the activity.
            case REQUEST_CODE_WRITE_SETTINGS:
                if (hasSpecialPermissions()) {
                    Log.i(TAG, "onActivityResult write settings granted");
                    if (!hasPermissions()) {
                        tryGetPermissions();
                    } else {
                        // 已经授予权限，直接走业务逻辑
                        afterGetPermission();
                    }
                } else {
                    lackOfPermission();
                }
                break;

            // Returning from the unknown-sources screen continues the flow whatever the user
            // chose.
            case REQUEST_CODE_APP_INSTALL: {
                Log.d(TAG, "REQUEST_CODE_APP_INSTALL ok");
                afterGetPermission();
                break;
            }
            // 400 is the code given to defineSettingDialog in showDialogFinalExplain, so this case
            // runs after the user leaves the app's permission settings page.
            case 400: { // 用户从权限设置页面返回
                if (hasPermissions()) {
                    afterGetPermission();
                } else {
                    lackOfPermission();
                }
                break;
            }
        }
    }
    /**
     * True only if every one of the six listed permissions is granted; one missing permission
     * makes it false.
     */
    protected boolean hasPermissions(){
        return AndPermission.hasPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_PHONE_STATE
            );
    }
    /**
     * Settings.System.canWrite exists only from API M, so both the app's own version check and the
     * platform check must pass; below that it reports true.
     */
    protected boolean hasSpecialPermissions(){
        if(AppContext.getSdkVersionNumber()>= AppContext.getAndroid6_0_SdkVersionNumber()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return Settings.System.canWrite(getActivity());
        }else{
            return true;
        }
    }

    /**
     * Requests the location, phone and storage groups plus install-packages under code 200; both
     * callbacks ignore any other code. The rationale dialog can resume or cancel the request, and
     * every outcome ends in either afterGetPermission, showDialogFinalExplain or lackOfPermission.
     */
    protected void tryGetPermissions() {
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                // 权限申请成功回调。

                // 这里的requestCode就是申请时设置的requestCode。
                // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
                if (requestCode == 200) {
                    Log.d(TAG, "PermissionListener onSucceed");
                    // A group grant can still leave one of the six permissions missing, so this
                    // rechecks; if incomplete, the settings explanation is shown after 300.
                    if(hasPermissions()){
                        afterGetPermission();
                    }else{
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialogFinalExplain();
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // 权限申请失败回调。
                if (requestCode == 200) {
                    Log.d(TAG, "PermissionListener onFailed");
                    // Continues when everything is held, or when no denied permission is marked
                    // "always denied". So a plain denial still proceeds to the upgrade check, and
                    // only a permanent denial leads to the settings explanation.
                    if((hasPermissions())||//如果权限都已经获得了，就继续后面的逻辑
                        (!AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions))){//当权限申请不是总是拒绝时
                        afterGetPermission();
                    }else{
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialogFinalExplain();
                            }
                        }, 300);
                    }
                }
            }
        };
        RationaleListener rationaleListener = new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                InfoDialogFragment dialogFragment = new InfoDialogFragment();
                dialogFragment.setHasOkButton(true);
                dialogFragment.setHasCancelButton(true);
                // Not cancelable, so the user must press OK or Cancel, and the pending request is
                // always either resumed or cancelled.
                dialogFragment.setCancelable(false);
                String strContent = mAppContext.getString(R.string.we);
                if(!AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)){
                    strContent += mAppContext.getString(R.string.need_storage_permission) +"\n";
                }
                if(!AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)){
                    strContent += mAppContext.getString(R.string.need_location_permission) +"\n";
                }
                if(!AndPermission.hasPermission(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS,Manifest.permission.READ_PHONE_STATE)){
                    strContent += mAppContext.getString(R.string.need_phone_permission) +"\n";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AndPermission.hasPermission(getActivity(), Manifest.permission.REQUEST_INSTALL_PACKAGES))
                    strContent += mAppContext.getString(R.string.need_phone_permission) +"\n";
                dialogFragment.setContent(strContent);
                dialogFragment.setOnClickBtnListener(new InfoDialogFragment.OnClickBtnListener() {
                    @Override
                    public void onClickBtnOk() {
                        // 这里如果继续申请，就调用rationale.resume()方法。
                        rationale.resume();
                    }

                    @Override
                    public void onClickBtnCancel() {
                        // Cancelling the request also ends the screen through lackOfPermission.
                        rationale.cancel();
                        Log.d(TAG,  "RationaleListener dialog click cancel");
                        lackOfPermission();
                    }
                });
                dialogFragment.show(getFragmentManager());
            }
        };
        AndPermission.with(this)
                .requestCode(200)
                .permission(Permission.LOCATION,Permission.PHONE,Permission.STORAGE,
                        new String[]{ Manifest.permission.REQUEST_INSTALL_PACKAGES})
                .rationale(rationaleListener)
                .callback(listener)
                .start();
    }

    /**
     * Shared continuation for every path that treats permissions as sufficient; it restarts the
     * Wi-Fi test and upgrade decision.
     */
    protected void afterGetPermission() {
        //ok, now do your job
        checkUpdateApp();
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        // Returns false for a null context instead of querying the package manager.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // The result comes back to onActivityResult under REQUEST_CODE_APP_INSTALL, which
        // continues the flow.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    /**
     * Last prompt before giving up: OK opens the app's permission settings page with code 400,
     * which onActivityResult rechecks; Cancel finishes the activity.
     */
    protected void showDialogFinalExplain(){
        InfoDialogFragment dialogFragment = new InfoDialogFragment();
        dialogFragment.setHasOkButton(true);
        dialogFragment.setHasCancelButton(true);
        dialogFragment.setCancelable(false);
        String strContent = mAppContext.getString(R.string.authorize_permission_in_the_settings)+"！";
        dialogFragment.setContent(strContent);
        dialogFragment.setOnClickBtnListener(new InfoDialogFragment.OnClickBtnListener() {
            @Override
            public void onClickBtnOk() {
                AndPermission.defineSettingDialog(ServerMessageFragment.this, 400).execute();
            }

            @Override
            public void onClickBtnCancel() {
                Log.d(TAG,   "defaultSettingDialog dialog click cancel");
                lackOfPermission();
            }
        });
        dialogFragment.show(getFragmentManager());
    }
    /**
     * Ends the startup flow: shows a toast and finishes the host activity, so neither target
     * activity is opened.
     */
    protected void lackOfPermission() {
        toast(mAppContext.getString(R.string.lack_of_necessary_permissions));
        Log.d(TAG,  "missing necessary permission");
        getActivity().finish();
    }

    /**
     * Variant of Upgrade that returns a fixed 1500 for both the connection and socket timeouts
     * used by the version check.
     */
    public class MyUpgrade extends Upgrade{
        public MyUpgrade(Context context, Handler handler) {
            super(context, handler);
        }
        protected int getConnectionTimeout(){
            return 1500;
        }
        protected int getSoTimeout(){
            return 1500;
        }
    }
    /**
     * Same fixed 1500 timeouts for the internal variant's version-info request.
     */
    public class MyUpgradeInternal extends UpgradeInternal{
        public MyUpgradeInternal(Context context, Handler handler) {
            super(context, handler);
        }
        protected int getConnectionTimeoutVersionInfo(){
            return 1500;
        }
        protected int getSoTimeoutVersionInfo(){
            return 1500;
        }
    }
    /**
     * Drops every message once the view is destroyed, so no dialog is shown and no activity is
     * started on a dead view.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if(mIsViewDestroyed){
                return;
            }
            switch (msg.what ) {
                case MSG_checkNewVersion: {
                    // Any result other than ERROR.none counts as failure and goes straight to the
                    // jump with the gate open.
                    UpgradeBase.ERROR rc = (UpgradeBase.ERROR) msg.obj;
                    if(rc == UpgradeBase.ERROR.none){
                        mAppContext.mUpgradeChecked = true;
                        mUpgradeChecked = true;
                        // A dialog appears only when the server's code is strictly greater, e.g.
                        // 12 against a current 11; equal codes such as 11 and 11 jump directly.
                        if(mUpgrade.mAndroidPhoneVerCode > mUpgrade.getCurVerCode()){
                            // The exit callback may have nulled the dialog earlier, so it is
                            // recreated here before use.
                            if(null == mUpgradeDialogFragment){
                                createUpgradeDialog();
                            }
                            mUpgradeDialogFragment.setPhoneUpgrade(mUpgrade);
                            mUpgradeDialogFragment.setmIUpgradeDialgoFragment(mIUpgradeDialogFragment);
                            mUpgradeDialogFragment.setmIsPopDialogModule(true);
                            // The jump now waits for mIUpgradeDialogFragment's exit callback
                            // instead of happening here.
                            mUpgradeDialogFragment.show(mFragmentManager);

                        }else{
                            Log.i(TAG, "already the newest version");
                            mUpgradeChecked = true;
                            sendEmptyMessage(MSG_JUMP_ACTIVITY);
                        }
                    }else{
                        Log.w(TAG, "cannot get new version");
                        mUpgradeChecked = true;
                        sendEmptyMessage(MSG_JUMP_ACTIVITY);
                    }
                }
                break;
                case MSG_JUMP_ACTIVITY: {
                    checkAndJump();
                }
                break;
            }
        }
    };
    /**
     * Clears queued check and jump messages, drops the handler and detaches the upgrade object
     * from it, so a late result is not delivered here.
     */
    void release(){
        super.release();
        this.clearHandleMsg(ARRAY_HANDLER_MSG, mHandler);
        mHandler = null;
        if(null != mUpgrade){
            mUpgrade.setmHandler(null);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected boolean hasMpd(){
        return false;
    }

    /**
     * Chooses the next screen from stored history and the current network. Never connected gives
     * ConnectOtherDeviceActivity without tips. Last joined as a Wi-Fi client gives
     * OpenExistMusicSysActivity only when the current SSID equals the stored one; otherwise
     * ConnectOtherDeviceActivity with tips. Last used the phone as hotspot gives
     * OpenExistMusicSysActivity only when the hotspot is on and its config matches.
     */
    public void checkAndJump(){
        if(null == getActivity()){
            return;
        }
        App context = (App) getActivity().getApplication();
        if(mUpgradeChecked) {
            Intent it = new Intent();
            boolean shouldOpenExistFlag = false;

            String wifiName = mAppConfig.getLastPhoneConnectWifiName();
            // WifiInfo SSIDs are usually quoted, e.g. "Home" with quotes becomes Home, matching
            // the stored name.
            mCurSsid = mCurSsid.replaceAll("\"", "");
            boolean showTips = false;
            if(mAppConfig.getIsConnectDeviceEver()){
                if (!mAppConfig.getIsLastPhoneAsAp()) {
                    if(mIsWifiAvalible){
                        if(wifiName.equals(mCurSsid)){
                            shouldOpenExistFlag = true;
                        }else{
                            showTips = true;
                            shouldOpenExistFlag = false;
                        }
                    }else{
                        showTips = true;
                        shouldOpenExistFlag = false;
                    }
                } else {
                    if(context.isWifiApEnabled()){
                        // shouldOpenExistFlag is still false here, so the result depends only on
                        // whether the hotspot config matches.
                        boolean isExist = setApIsOpenExistFlagValue(context, shouldOpenExistFlag);
                        shouldOpenExistFlag = isExist;

                    }else{
                        shouldOpenExistFlag = false;
                    }

                }
            }else{
                shouldOpenExistFlag = false;
            }
            if (shouldOpenExistFlag) {
                it.setClass(getActivity(), OpenExistMusicSysActivity.class);
            } else {
                it.putExtra("SHOW_TIPS_KEY", showTips);
                it.setClass(getActivity(), ConnectOtherDeviceActivity.class);
            }
            // Finishing afterwards keeps this screen out of the back stack.
            getActivity().startActivity(it);
            getActivity().finish();
        }
    }

    /**
     * Returns true only when the current hotspot SSID and pre-shared key are both non-empty and,
     * with quotes removed, equal the stored hotspot name and password; otherwise it returns the
     * flag passed in.
     */
    private boolean setApIsOpenExistFlagValue(App context, boolean shouldOpenExistFlag){
        WifiConfiguration config = context.getWifiApConfiguration();
        if (config != null) {
            if (!TextUtils.isEmpty(config.SSID)  && !TextUtils.isEmpty(config.preSharedKey)) {
                String ssid = config.SSID.replaceAll("\"", "");
                String password = config.preSharedKey.replaceAll("\"", "");
                String lastHotspotSsid = mAppConfig.getLocalHotspotName();
                String lastHotspotPassword = mAppConfig.getLocalHotspotPassword();
                if (ssid.equals(lastHotspotSsid) && password.equals(lastHotspotPassword)) {
                    shouldOpenExistFlag = true;
                }
            }
        }
        return shouldOpenExistFlag;
    }
}
