/*
 * Keeps a persisted list of pending renewals loaded from and written back to AppConfig, and drives
 * each one through a RenewProcessor that sends a renew request and then checks the outcome by
 * comparing the account end date. The inner processor holds per-attempt retry counters, records
 * every final outcome with the status upload manager, and reports success or failure to an
 * OnRenewListener. On success the entry leaves the list; on failure it stays with its try count
 * reset and a dialog offers retry, cancel or later. setSupportFragmentManage and
 * setFragmentManager must be called before any renewal finishes, since the success toast and
 * failure dialog use them.
 */
package com.minelix.solo.util;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.ourams.IOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.PhoneNumber;
import com.minelix.library.ourams.data.PhoneNumberList;
import com.minelix.library.text.Str;
import com.minelix.solo.SupportFragmentManage;
import com.minelix.solo.data.HifiRenewStatus;
import com.minelix.solo.data.HifiUnfinishedRenew;
import com.minelix.solo.data.HifiUnfinishedRenewList;
import com.minelix.solo.fragment.HifiRenewFailedDialog;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.hifi.data.Result;

import java.util.HashMap;
import java.util.List;

/**
 * hifi未完成续费管理
 */

public class HifiUnfinishedRenewManager {

    private static final String TAG = "HifiUnfinishedRenewManager";
    AppContext mAppContext;
    AppConfig mAppConfig;
    FragmentManager mFragmentManager;
    SupportFragmentManage mSupportFragmentManage;

    private HifiUnfinishedRenewList mHifiUnfinishedRenewList;

    /**
     * 初始化
     * @param appContext
     * @param appConfig
     */
    public HifiUnfinishedRenewManager(AppContext appContext,AppConfig appConfig){
        mAppContext = appContext;
        mAppConfig = appConfig;
        // The list instance is kept and mutated in place; save() writes it back after each change
        // that must survive a restart.
        mHifiUnfinishedRenewList = mAppConfig.getHifiUnfinishedRenewList();
    }

    public void setSupportFragmentManage(SupportFragmentManage supportFragmentManage){
        mSupportFragmentManage = supportFragmentManage;
    }

    public void setFragmentManager(FragmentManager fragmentManager){
        mFragmentManager = fragmentManager;
    }

    private void save(){
        mAppConfig.setHifiUnfinishedRenewList(mHifiUnfinishedRenewList);
    }

    /**
     * 续费完成监听器
     */
    public interface OnRenewListener{
        /**
         * 成功
         */
        void onSuccess();
        /**
         * 续费失败
         */
        void onFail(int errorCode,String message);
    }

    /**
     * 添加订单续费处理
     * @param hifiUnfinishedRenew
     * @param hifiRenewProcessHandler
     */
    public void add(HifiUnfinishedRenew hifiUnfinishedRenew,OnRenewListener hifiRenewProcessHandler){
        // The entry is stored before the request starts, so it can be resumed later by
        // continueLastUnfinished if the outcome never arrives.
        mHifiUnfinishedRenewList.getList().add(hifiUnfinishedRenew);
        RenewProcessor renewProcessor = new RenewProcessor(hifiUnfinishedRenew,hifiRenewProcessHandler);
        renewProcessor.start(false);
    }

    /**
     * 继续上一个未完成处理
     */
    public void continueLastUnfinished(){
        List<HifiUnfinishedRenew> list = mHifiUnfinishedRenewList.getList();
        if (list.size()>0){
            HifiUnfinishedRenew lastOne = list.get(0);
            RenewProcessor renewProcessor = new RenewProcessor(lastOne, new OnRenewListener() {
                @Override
                public void onSuccess() {
                    continueLastUnfinished();
                }

                @Override
                public void onFail(int errorCode, String message) {

                }
            });
            renewProcessor.start(true);
        }
    }

    /**
     * Runs one renewal attempt chain for a single entry; each instance owns its own retry
     * counters, so a fresh instance restarts the query counter from zero.
     */
    private class RenewProcessor{
        HifiUnfinishedRenew mHifiUnfinishedRenew;
        OnRenewListener mOnRenewListener;
        int mRetryCount = 0;
        final int MAX_RETRY_COUNT = 3;

        int mRetryQueryCount = 0;
        final int MAX_RETRY_QUERY_COUNT = 4;

        HifiRenewFailedDialog mHifiRenewFailedDialog = null;
        public RenewProcessor(HifiUnfinishedRenew hifiUnfinishedRenew,OnRenewListener onRenewListener){
            mHifiUnfinishedRenew = hifiUnfinishedRenew;
            mOnRenewListener = onRenewListener;
            // Resumes the renew counter from the persisted try count. Example: a stored try count
            // of 2 gives 1, so one more unchanged end date raises it to 2, stores try count 3 and
            // renews again; the next unchanged result reaches 3 and fails. A try count of 0 starts
            // at 0.
            mRetryCount = hifiUnfinishedRenew.getTryCount()>0?(hifiUnfinishedRenew.getTryCount()-1):0;
            mRetryQueryCount = 0;
        }

        /**
         * 开始续费
         * @param isRetry
         */
        public void start(boolean isRetry){

            // A fresh start renews at once; a retry start only queries the account, so a renewal
            // that already went through is not sent twice.
            if(isRetry == false){
                renewToHifi();
            }else{
                retryCheckAccountInfo();
            }
        }

        protected void renewToHifi() {
            // A try count of 0 marks an entry that has not been attempted yet or was reset after a
            // failure; setting it to 1 and saving before the request records the attempt even if
            // the app stops mid-request.
            if (mHifiUnfinishedRenew.getTryCount() == 0){
                mHifiUnfinishedRenew.setTryCount(1);
            }
            save();
            int month = mHifiUnfinishedRenew.getMonth();
            HashMap<String,Object> reqParam = new HashMap<String, Object>();
            reqParam.put("accountNo",mAppContext.mHifiAccountNo);
            reqParam.put("price",mHifiUnfinishedRenew.getPrice());
            reqParam.put("month",month);
            HifiCommonRequest.renew(reqParam, new EasyHifiDataCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    // A reply that arrives but reports false is treated as a final failure without
                    // any account check.
                    if (result.isResult()){
                        renewToHifiSuccess();
                    }else{
                        Log.d(TAG,"renew result is not true");
                        onRenewFail(2,"套餐续费失败，HIFI结果不成功");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG,"failed to get renew result,errorCode="+errorCode+",message="+message);
                    // A transport error leaves the outcome unknown, so the processor checks the
                    // account end date instead of treating it as a failure, with a fresh budget of
                    // query retries.
                    mRetryQueryCount = 0;
                    retryCheckAccountInfo();
                }
            });
        }

        protected void retryCheckAccountInfo() {
            HashMap<String,Object> reqParam = new HashMap<String, Object>();
            reqParam.put("accountNo",mAppContext.mHifiAccountNo);
            HifiCommonRequest.getAccountInfo(reqParam, new EasyHifiDataCallback<AccountInfo>() {
                @Override
                public void onSuccess(AccountInfo accountInfo) {
                    AccountInfo originAccountInfo = mHifiUnfinishedRenew.getAccountInfo();
                    // A changed end date compared with the snapshot stored on the entry is taken
                    // as proof that the renewal took effect.
                    if (!Str.isEqual(accountInfo.getEndDate(), originAccountInfo.getEndDate())) {
                        Log.d(TAG,"compare account info ok,date is changed");
                        renewToHifiSuccess();
                    } else {
                        Log.d(TAG,"compare account info not ok,date is not changed");
                        mRetryCount++;
                        if (mRetryCount >= MAX_RETRY_COUNT) {
                            Log.d(TAG,"retry count exceed");
                            onRenewFail(2,"套餐续费失败，尝试次数超出");
                        } else {
                            Log.d(TAG,"retry count ="+mRetryCount+",renewToHifi");
                            // Stores the next attempt number so a resumed processor continues from
                            // it through the constructor.
                            mHifiUnfinishedRenew.setTryCount(mRetryCount+1);
                            renewToHifi();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG,"failed to get accountInfo,errorCode="+errorCode+",message="+message);
                    mRetryQueryCount++;
                    // Query errors are counted apart from renew attempts: the first three errors
                    // query again, the fourth ends with code 3.
                    if(mRetryQueryCount>=MAX_RETRY_QUERY_COUNT){
                        Log.d(TAG,"retry query count exceed");
                        onRenewFail(3,"套餐续费失败，无法查询套餐信息");
                    }else{
                        Log.d(TAG,"retry query count ="+mRetryQueryCount+",retryCheckAccountInfo");
                        retryCheckAccountInfo();
                    }
                }
            });
        }

        protected void renewToHifiSuccess() {
            // Removal and save come first so the entry is not resumed again even if a later step
            // here throws.
            mHifiUnfinishedRenewList.getList().remove(mHifiUnfinishedRenew);
            save();
            HifiRenewStatus hifiRenewStatus = new HifiRenewStatus();
            hifiRenewStatus.setTradeNo(mHifiUnfinishedRenew.getTradeNo());
            hifiRenewStatus.setTryCount(mHifiUnfinishedRenew.getTryCount());
            hifiRenewStatus.setStatus("ok");
            hifiRenewStatus.setTime(System.currentTimeMillis());
            mAppContext.mHifiRenewStatusUploadManager.add(hifiRenewStatus,null);

            mSupportFragmentManage.toast("套餐续费成功");
            mAppContext.mHifiAccountState.setSate(6);
            mAppContext.sendBroadcast(new Intent("com.minelix.solo.hifi.AccountStateChange"));

            // The listener runs last; continueLastUnfinished relies on the entry already being
            // removed when it picks the next one.
            if (mOnRenewListener!=null){
                mOnRenewListener.onSuccess();
            }
        }

        /**
         * 续费失败
         */
        protected void onRenewFail(final int errorCode,final String message) {
            HifiRenewStatus hifiRenewStatus = new HifiRenewStatus();
            hifiRenewStatus.setTradeNo(mHifiUnfinishedRenew.getTradeNo());
            hifiRenewStatus.setTryCount(mHifiUnfinishedRenew.getTryCount());
            hifiRenewStatus.setStatus(message);
            hifiRenewStatus.setTime(System.currentTimeMillis());
            mAppContext.mHifiRenewStatusUploadManager.add(hifiRenewStatus,null);

            // The entry stays in the list with its count reset, so a later start begins again at
            // mRetryCount 0.
            mHifiUnfinishedRenew.setTryCount(0);
            save();
            mHifiRenewFailedDialog = new HifiRenewFailedDialog();
            mHifiRenewFailedDialog.setOnDialogDestroyListener(new OnDialogDestroyListener() {
                @Override
                public void onDestroy() {
                    // Clearing the reference lets the phone lookup below skip updating a dialog
                    // that is already gone.
                    mHifiRenewFailedDialog = null;
                }
            });
            mHifiRenewFailedDialog.setTitle(message);
            mHifiRenewFailedDialog.setContent("您可以重试，也可以联系我们\n单号："+mHifiUnfinishedRenew.getTradeNo()+"\n电话:"+mAppConfig.getAfterMarketPhone());
            mHifiRenewFailedDialog.setOnClickBtnListener(new HifiRenewFailedDialog.OnClickBtnListener() {
                @Override
                public void onClickBtnRetry() {
                    // A new processor reads the reset try count, so the retry sends a fresh renew
                    // request with full retry budgets.
                    new RenewProcessor(mHifiUnfinishedRenew,mOnRenewListener).start(false);
                }

                @Override
                public void onClickBtnCancel() {
                    mHifiUnfinishedRenewList.getList().remove(mHifiUnfinishedRenew);
                    save();
                    // Null marks the entry as cancelled so the pending phone lookup does not
                    // rewrite the dialog text.
                    mHifiUnfinishedRenew = null;
                }

                @Override
                public void onClickBtnNextTime() {
                }
            });

            // Fetches the after-sales phone list while the dialog shows the stored number; only
            // the first listed number is kept, and the config is written only when it differs.
            OuramsCommonRequest.getAfterMarketPhone(null, new IOuramsDataCallback<PhoneNumberList>() {
                @Override
                public void onSuccess(PhoneNumberList phoneNumberList) {
                    if(phoneNumberList.getPhone()!=null){
                        String afterMarketPhone = null;
                        String debugAllOriginAfterMarketPhone = "";
                        for (PhoneNumber offer:phoneNumberList.getPhone()){
                            if(afterMarketPhone == null){
                                afterMarketPhone = offer.getPhoneNo();
                            }
                            debugAllOriginAfterMarketPhone += (offer.getPhoneNo()+"\n");
                        }
                        if(afterMarketPhone!=null && !Str.isEqual(afterMarketPhone,mAppConfig.getAfterMarketPhone()) ){
                            mAppConfig.setAfterMarketPhone(afterMarketPhone);
                        }
                        if(mHifiRenewFailedDialog!=null && mHifiUnfinishedRenew != null){
                            mHifiRenewFailedDialog.setContent("您可以重试，也可以联系我们\n单号："+mHifiUnfinishedRenew.getTradeNo()+"\n电话:"+mAppConfig.getAfterMarketPhone());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG,"获取售后电话失败，错误码="+errorCode+",消息="+message);
                }
            });

            // Needs setFragmentManager to have been called; the listener is notified only after
            // the dialog has been shown.
            mHifiRenewFailedDialog.show(mFragmentManager);

            if (mOnRenewListener!=null){
                mOnRenewListener.onFail(errorCode,message);
            }
        }
    }

}
