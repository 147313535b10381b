/*
 * Runs the Hifi account check as a chain of asynchronous steps, each passing control to the next
 * through a callback: obtain the password (cached or fetched and decoded), then the account number
 * (cached or fetched). If the board supports Hifi, it next confirms activation, offering an
 * activation dialog when inactive, and finally fetches account info. Progress and results go into
 * shared AppContext fields (mHifiAccountState, mHifiAccountNo, mHifiInfoManager), and most end
 * states send the AccountStateChange broadcast. Subclasses decide when dialogs may appear through
 * two hooks. setFragmentManager must be called before any dialog is shown.
 */
package com.minelix.solo.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.ourams.EasyOuramsDataCallback;
import com.minelix.library.ourams.IOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.AccountPassword;
import com.minelix.library.ourams.data.ActivateStatus;
import com.minelix.library.ourams.util.OuramsTools;
import com.minelix.library.text.Str;
import com.minelix.solo.R;
import com.minelix.solo.SupportFragmentManage;
import com.minelix.solo.fragment.HifiAccountOutdateDialogFragment;
import com.minelix.solo.fragment.HifiAttentionDialog;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.hifi.data.AccountNo;
import com.minelix.solo.hifi.data.Result;

import java.util.HashMap;

/*
使用说明：
   1. 实现isNeedDelayShowDialog和isValidShowDialog，规定弹出对话框的时机
   2. 调用setFragmentManager和setSupportFragmentManage
   3. 调用startCheckHifiAccount，然后就等着对话框弹出即可，并且会被自动处理
 */
abstract public class HifiCheckAccountAgent {
    private static final String TAG = "HifiCheckAccountAgent";

    /**
     * Carries the device name and password from the password step into the account-number step.
     */
    protected interface OnGetPassword{
        void onGetPassword(String deviceName, String password);
    }
    /**
     * Passed to every dialog's show call, and handed on to HifiRenewAgent.
     */
    FragmentManager mFragmentManager;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }
    SupportFragmentManage mSupportFragmentManage;

    public void setSupportFragmentManage(SupportFragmentManage mSupportFragmentManage) {
        this.mSupportFragmentManage = mSupportFragmentManage;
    }

    /**
     * Main-looper handler used only to retry showing a dialog after 1000 ms.
     */
    Handler mHandler;
    /**
     * Reused while the dialog is alive; its destroy listener resets this to null so the next show
     * builds a fresh dialog.
     */
    HifiAttentionDialog mHifiAttentionDialog = null;
    HifiAccountOutdateDialogFragment mHifiAccountOutdateDialogFragment = null;
    AppContext mAppContext;
    AppConfig mAppConfig;

    public HifiCheckAccountAgent() {
        mHandler = new Handler(Looper.getMainLooper());
        mAppContext = AppContext.getInstance();
        mAppConfig = mAppContext.mAppConfig;
    }

    /**
     * While this returns true, each show method re-posts itself every 1000 ms, with no limit on
     * the number of retries.
     */
    abstract protected boolean isNeedDelayShowDialog();
    /**
     * When false, the dialog is skipped with no retry.
     */
    abstract protected boolean isValidShowDialog();


    /**
     * 启动主方法
     * 检查hifi账号
     */
    public void startCheckHifiAccount(boolean isNeedActivate) {
        // If the board does not support Hifi, the chain stops after the account number. The state
        // then stays at FETCHING_PASSWORD and no broadcast is sent.
        getHifiAccountPassword(new OnGetPassword() {
            @Override
            public void onGetPassword(String deviceName, String password) {
                getHifiAccountNo(deviceName, password, new Runnable() {
                    @Override
                    public void run() {
                        if (mAppContext.isBoardSupportHifi()) {
                            activateHifiAccount(new Runnable() {
                                @Override
                                public void run() {
                                    // Passes no extra callback, so the result only updates the
                                    // state, sends the broadcast and may show the outdated-account
                                    // dialog.
                                    getHifiAccountInfo(null);
                                }
                            }, isNeedActivate);
                        }
                    }
                });
            }
        });
    }

    /**
     * 首先把相关的password取出来
     */
    void getHifiAccountPassword(OnGetPassword onGetPassword) {
        HifiInfoManager hifiInfoManager = mAppContext.mHifiInfoManager;

        // Each run starts again from UNINITED, even if an earlier run had finished.
        mAppContext.mHifiAccountState.setSate(HifiAccountState.UNINITED);

        String deviceName = hifiInfoManager.getDeviceName();
        // Without a device name the chain ends here as DISASSOCIATED, and onGetPassword is never
        // called.
        if (deviceName == null) {
            mAppContext.mHifiAccountState.setSate(HifiAccountState.DISASSOCIATED);
            mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
            Log.d(TAG, "hifiInfoManager deviceName is null");
            return;
        }
        // Set before the password lookup. It changes to FETCHING_PASSWORD once a password is in
        // hand.
        mAppContext.mHifiAccountState.setSate(HifiAccountState.FETCHING_ACCOUNT_NO);

        final String remeberPassword = hifiInfoManager.getPassword();
        // A password cached by an earlier successful fetch skips the network request.
        if (remeberPassword == null) {
            HashMap<String, Object> params = new HashMap<>();
            // The callback object and device name are stored in the callback as mObject1 and
            // mObject2 and read back in onSuccess.
            IOuramsDataCallback<AccountPassword> cb = new EasyOuramsDataCallback<AccountPassword>(onGetPassword, deviceName) {
                @Override
                public void onSuccess(AccountPassword accountPassword) {
                    OnGetPassword onGetPassword = (OnGetPassword) mObject1;
                    String deviceName = (String) mObject2;
                    // Only the result "ok" continues the chain. "NonExist" and any other result
                    // differ only in the toast; both end in NO_MATCH_PASSWORD.
                    if (Str.isEqual(accountPassword.getResult(), "ok")) {
                        String password = OuramsTools.decodePassword(accountPassword.getCode());
                        // Caching the decoded password makes later runs take the
                        // remembered-password branch.
                        mAppContext.mHifiInfoManager.setPassword(password);
                        mAppContext.mHifiAccountState.setSate(HifiAccountState.FETCHING_PASSWORD);
                        onGetPassword.onGetPassword(deviceName, password);
                    } else {
                        if (Str.isEqual(accountPassword.getResult(), "NonExist")) {
                            mAppContext.toast("Hifi账户不存在");
                        } else {
                            mAppContext.toast("无法获取Hifi账户密码");
                        }
                        mAppContext.mHifiAccountState.setSate(HifiAccountState.NO_MATCH_PASSWORD);
                        mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                    }
                }

                @Override
                public void onError(int i, String s) {
                    mAppContext.toast("无法获取Hifi账户密码");
                    Log.e(TAG, "cannot get hifi password");
                    mAppContext.mHifiAccountState.setSate(HifiAccountState.NO_MATCH_PASSWORD);
                    mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                }
            };
            OuramsCommonRequest.getAccountPassword(params, cb);
        } else {
            Log.d(TAG, "get remembered hifi password");
            mAppContext.mHifiAccountState.setSate(HifiAccountState.FETCHING_PASSWORD);
            // The remembered-password path continues synchronously, inside this call.
            onGetPassword.onGetPassword(deviceName, remeberPassword);
        }
    }

    /**
     * 在上面get password成功后，就可以调用这里把accountNo取出来了
     */
    void getHifiAccountNo(String deviceName, String password, Runnable r) {
        // Configures HifiCommonRequest with the credentials before any Hifi request, on both the
        // cached and the fetch path.
        HifiCommonRequest.getInstance().init(deviceName, password);
        long accountNo = mAppContext.mHifiInfoManager.getAccountNo();
        // 0 is the getAccountNo default, returned when nothing is stored or the device name is
        // empty; it triggers a server fetch.
        if (accountNo == 0) {
            HashMap<String, Object> params = null;
            IHifiDataCallback<AccountNo> cb = new EasyHifiDataCallback<AccountNo>(r) {
                @Override
                public void onSuccess(AccountNo accountNo) {
                    Runnable r = (Runnable) mObject1;
                    // Saved both persistently and in AppContext.mHifiAccountNo, which the later
                    // activation and info requests send as "accountNo".
                    mAppContext.mHifiInfoManager.setAccountNo(accountNo.getAccountNo());
                    mAppContext.mHifiAccountNo = accountNo.getAccountNo();

                    if (r != null) {
                        r.run();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    mAppContext.toast("无法获取Hifi账户编号");
                    Log.e(TAG, "cannot get hifi accountNo");
                    // A failure ends the chain; r is not run.
                    mAppContext.mHifiAccountState.setSate(HifiAccountState.NO_MATCH_ACCOUNT_NO);
                    mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                }
            };
            HifiCommonRequest.getAccountNo(params, cb);
        } else {
            mAppContext.mHifiAccountNo = accountNo;
            if (r != null) {
                r.run();
            }
        }
    }

    /**
     * 激活hifi账号，在一个月有效期内
     */
    void activateHifiAccount(Runnable r, boolean isNeedActivate) {
        // A stored activation flag skips the status query and continues at once.
        if (!mAppContext.mHifiInfoManager.getActivate()) {
            IOuramsDataCallback<ActivateStatus> ouramsDataCallback = new IOuramsDataCallback<ActivateStatus>() {
                @Override
                public void onSuccess(ActivateStatus data) {
                    // Active only when the result is "ok" and the status is above 0. For example,
                    // "ok" with status 0 stores false and shows the attention dialog.
                    if(Str.isEqual(data.getResult(),"ok")&&data.getStatus() > 0) {  // 已激活
                        mAppContext.mHifiInfoManager.setActivate(true);
                        if (r != null) {
                            r.run();
                        }
                    } else { // 没激活
                        mAppContext.mHifiInfoManager.setActivate(false);
                        // r is deferred to the dialog: OK runs it after the activation request,
                        // Cancel never runs it.
                        showHifiAttentionDialog(r);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            };

            OuramsCommonRequest.getActivateStatus(null,ouramsDataCallback);
        } else {
            if (r != null) {
                r.run();
            }
        }
    }


    /**
     * Sends the one-month activation request and always runs r afterwards, with a toast on either
     * outcome.
     */
    private void processHifiAttention(Runnable r) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountNo", mAppContext.mHifiAccountNo);
        HifiCommonRequest.active1Month(params, new EasyHifiDataCallback<Result>(r) {
            @Override
            public void onSuccess(Result result) {
                Runnable r = (Runnable) mObject1;
                mAppContext.mHifiInfoManager.setActivate(true);
                mAppContext.toast("Hifi帐户激活成功");
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public void onError(int code, String message) {
                mAppContext.toast("无法激活Hifi账户");
                Log.e(TAG, "cannot activate hifi account");
                // r still runs after a failed activation, so the account info check goes ahead.
                Runnable r = (Runnable) mObject1;
                if (r != null) {
                    r.run();
                }
            }
        });
    }

    /**
     * 弹出对话框
     */
    void showHifiAttentionDialog(Runnable r) {
        // Re-posts itself with the same r until isNeedDelayShowDialog turns false.
        if (isNeedDelayShowDialog()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHifiAttentionDialog(r);
                }
            }, 1000);
            return;
        }
        // Returning here drops r, so the chain ends without the account info check.
        if (!isValidShowDialog()) {
            return;
        }
        if (mHifiAttentionDialog == null) {
            mHifiAttentionDialog = new HifiAttentionDialog();
            String deviceName = mAppContext.mHifiInfoManager.getDeviceName();
            // Shows the last four characters of the device name; for example "DEV123456" gives
            // "3456". Shorter names are shown whole.
            if (deviceName.length() >= 4) mHifiAttentionDialog.setCode(deviceName.substring(deviceName.length() - 4));
            else mHifiAttentionDialog.setCode(deviceName);

            mHifiAttentionDialog.setTips(mAppContext.getString(R.string.hifi_attention_tips));
            final Runnable fr = r;
            // Not cancelable, so the dialog closes only through its buttons.
            mHifiAttentionDialog.setCancelable(false);
            mHifiAttentionDialog.setOnClickBtnListener(new HifiAttentionDialog.OnClickBtnListener() {
                @Override
                public void onClickBtnOk() {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("accountNo", mAppContext.mHifiAccountNo);
                    // Hifi activation request; fr runs on both success and failure, continuing to
                    // getHifiAccountInfo.
                    HifiCommonRequest.active1Month(params, new EasyHifiDataCallback<Result>(fr) {
                        @Override
                        public void onSuccess(Result result) {
                            Runnable r = (Runnable) mObject1;
                            mAppContext.mHifiInfoManager.setActivate(true);
                            if (r != null) {
                                r.run();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            mAppContext.toast("无法激活Hifi账户");
                            Log.e(TAG, "cannot activate hifi account");
                            Runnable r = (Runnable) mObject1;
                            if (r != null) {
                                r.run();
                            }
                        }
                    });
                    // A second activation on Ourams, whose result is only logged; it does not
                    // affect the chain.
                    IOuramsDataCallback<com.minelix.library.ourams.data.Result> ouramsDataCallback = new IOuramsDataCallback<com.minelix.library.ourams.data.Result>() {
                        @Override
                        public void onSuccess(com.minelix.library.ourams.data.Result data) {
                            Log.d(TAG, "activate hifi account on ourams,result=" + data.getResult());
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.d(TAG, "cannot activate hifi account on ourams");
                        }
                    };

                    HashMap<String, Object> params1 = new HashMap<>();
                    OuramsCommonRequest.activateAccount(params1,ouramsDataCallback);
                }

                @Override
                public void onClickBtnCancel() {
                    // Broadcasts without changing the state or running fr.
                    mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                }
            });

            // 接口清理
            mHifiAttentionDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    mHifiAttentionDialog = null;
                }
            });
        }
        // Shown whether the instance is new or reused.
        mHifiAttentionDialog.show(mFragmentManager);
    }

    /**
     * Public entry for rechecking expiry. callback is optional and is called after the state is
     * updated and the broadcast is sent.
     */
    public void getHifiAccountInfo(IHifiDataCallback<AccountInfo> callback) {
        mAppContext.mHifiAccountState.setSate(HifiAccountState.CHECKING_ACCOUNT_DATE);

        HashMap<String, Object> params = new HashMap<>();
        // Reads the account number cached by getHifiAccountNo; it must have run first.
        params.put("accountNo", mAppContext.mHifiAccountNo);

        IHifiDataCallback<AccountInfo> cb = new EasyHifiDataCallback<AccountInfo>(callback) {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                IHifiDataCallback<AccountInfo> callback = mObject1 == null ? null : (IHifiDataCallback<AccountInfo>)mObject1;
                // Only "Y" counts as in service; any other value is treated as out of date.
                if (Str.isEqual(accountInfo.getInService(), "Y")) {
                    // 未过期
                    mAppContext.mHifiAccountState.setSate(HifiAccountState.ACCOUNT_IN_SERVICE);
                    mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                } else {
                    // The never-remind setting suppresses only the dialog. The state and broadcast
                    // are the same in both branches.
                    if (!mAppConfig.getIsNeverRemindHifiInvalid()) {
                        // 账号过期
                        mAppContext.mHifiAccountState.setSate(HifiAccountState.ACCOUNT_OUTOF_DATE);
                        mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                        showHifiAccountOutdateDialog();
                    } else {
                        // 账号过期
                        mAppContext.mHifiAccountState.setSate(HifiAccountState.ACCOUNT_OUTOF_DATE);
                        mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                    }
                }
                if(callback!=null) callback.onSuccess(accountInfo);
            }

            @Override
            public void onError(int code, String message) {
                IHifiDataCallback<AccountInfo> callback = mObject1 == null ? null : (IHifiDataCallback<AccountInfo>)mObject1;
                mAppContext.toast("无法获取Hifi账户详情");
                Log.e(TAG, "cannot get hifi accountDetail");
                // NO_ACCOUNT_INFO is counted by isAccountChecked as a finished check.
                mAppContext.mHifiAccountState.setSate(HifiAccountState.NO_ACCOUNT_INFO);
                mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));
                if(callback!=null) callback.onError(code,message);
            }
        };
        HifiCommonRequest.getAccountInfo(params, cb);
    }

    /**
     * Uses the same delay and validity hooks as the attention dialog. OK opens renewal through a
     * new HifiRenewAgent that gets this agent's two managers.
     */
    public void showHifiAccountOutdateDialog() {
        if (isNeedDelayShowDialog()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHifiAccountOutdateDialog();
                }
            }, 1000);
        } else {
            if (isValidShowDialog()) {
                if (mHifiAccountOutdateDialogFragment == null) {
                    mHifiAccountOutdateDialogFragment = new HifiAccountOutdateDialogFragment();
                    mHifiAccountOutdateDialogFragment.setOnClickBtnListener(new HifiAccountOutdateDialogFragment.OnClickBtnListener() {
                        @Override
                        public void onClickBtnOk() {
                            HifiRenewAgent hifiRenewAgent = new HifiRenewAgent();
                            hifiRenewAgent.setFragmentManager(mFragmentManager);
                            hifiRenewAgent.setSupportFragmentManage(mSupportFragmentManage);
                            hifiRenewAgent.openRenewDialog();
                        }

                        @Override
                        public void onClickBtnCancel() {

                        }
                    });
                    mHifiAccountOutdateDialogFragment.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                        @Override
                        public void onDestroy() {
                            mHifiAccountOutdateDialogFragment = null;
                        }
                    });
                }

                mHifiAccountOutdateDialogFragment.show(mFragmentManager);
            }
        }
    }
}
