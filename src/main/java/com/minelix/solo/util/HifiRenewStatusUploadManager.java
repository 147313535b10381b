/*
 * Keeps a persisted list of renewal statuses and uploads each one to the server through
 * setRenewStatus. add appends a status, saves the list through AppConfig and starts an
 * UploadProcessor for it. A status leaves the list only when the server answers "ok", after which
 * the list is saved again. continueLastUnfinished restarts uploads for statuses still in the list,
 * such as ones loaded from AppConfig in the constructor, and every change to the list is followed
 * by save so the stored copy matches memory.
 */
package com.minelix.solo.util;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.ourams.IOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.Result;
import com.minelix.library.text.Str;
import com.minelix.solo.SupportFragmentManage;
import com.minelix.solo.data.HifiRenewStatus;
import com.minelix.solo.data.HifiRenewStatusList;

import java.util.HashMap;
import java.util.List;

public class HifiRenewStatusUploadManager {
    private static final String TAG = "HifiRenewStatusUploadManager";

    AppConfig mAppConfig;
    AppContext mAppContext;
    private HifiRenewStatusList mHifiRenewStatusList;
    public HifiRenewStatusUploadManager(AppContext appContext, AppConfig appConfig) {
        mAppContext = appContext;
        mAppConfig = appConfig;

        mHifiRenewStatusList = mAppConfig.getHifiRenewStatusList();
    }

    private void save() {
        mAppConfig.setHifiRenewStatusList(mHifiRenewStatusList);
    }

    SupportFragmentManage mSupportFragmentManage;

    public void setSupportFragmentManage(SupportFragmentManage supportFragmentManage) {
        mSupportFragmentManage = supportFragmentManage;
    }

    /**
     * Uploads one status and reports the final outcome to its listener. The outcome is either
     * onSuccess after the status is removed, or onFail with code 1 for a non-ok answer and code 2
     * after too many request errors.
     */
    private class UploadProcessor {
        HifiRenewStatus mHifiRenewStatus;
        int mRetryCount = 0;
        final int MAX_RETRY_COUNT = 3;
        OnUploadListener mOnRenewListener;
        public UploadProcessor(HifiRenewStatus hifiRenewStatus,OnUploadListener onRenewListener){
            mHifiRenewStatus = hifiRenewStatus;
            mOnRenewListener = onRenewListener;
            mRetryCount = 0;
        }

        public void start(){
            tryUploadRenewStatus();
        }

        protected void tryUploadRenewStatus() {
            HashMap<String, Object> body = new HashMap<>();

            body.put("RenewDateTime", mHifiRenewStatus.getTime());
            body.put("out_trade_no", mHifiRenewStatus.getTradeNo());
            body.put("HiFiStatus", mHifiRenewStatus.getStatus());
            body.put("tryCount", mHifiRenewStatus.getTryCount());
            OuramsCommonRequest.setRenewStatus(body, new IOuramsDataCallback<com.minelix.library.ourams.data.Result>() {
                @Override
                public void onSuccess(com.minelix.library.ourams.data.Result result) {
                    // Any reply other than "ok" fails at once without a retry, and the status
                    // stays in the list for a later continueLastUnfinished.
                    if (Str.isEqual(result.getResult(), "ok")) {
                        renewToHifiSuccess();
                    } else {
                        Log.d(TAG, "result=" + result.getResult());
                        onRenewFail(1,"上传续费状态失败，返回结果不成功");
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.d(TAG, "failed to uploadRenewStatus,errorCode=" + errorCode + ",message=" + error);

                    // Only request errors are retried, immediately and without delay. The first
                    // and second errors each trigger a retry; the third makes mRetryCount 3, which
                    // reaches MAX_RETRY_COUNT, so at most three requests are sent.
                    mRetryCount++;
                    if (mRetryCount >= MAX_RETRY_COUNT) {
                        Log.d(TAG, "retry count exceed");
                        onRenewFail(2,"上传续费状态失败，尝试次数超出");
                    } else {
                        Log.d(TAG, "retry count =" + mRetryCount + ",uploadRenewStatus");
                        tryUploadRenewStatus();
                    }
                }
            });
        }
        protected void renewToHifiSuccess(){
            // The status is removed before save so that the stored list no longer holds the
            // uploaded status.
            mHifiRenewStatusList.getList().remove(mHifiRenewStatus);
            save();

            if (mOnRenewListener != null) {
                mOnRenewListener.onSuccess();
            }
        }
        protected void onRenewFail(int errorCode, String error){
            if (mOnRenewListener != null) {
                mOnRenewListener.onFail(errorCode, error);
            }
        }
    }

    public interface OnUploadListener {
        void onSuccess();
        void onFail(int errorCode, String error);
    }

    public void add(HifiRenewStatus hifiRenewStatus,OnUploadListener onRenewListener) {
        mHifiRenewStatusList.getList().add(hifiRenewStatus);
        save();

        UploadProcessor uploadProcessor = new UploadProcessor(hifiRenewStatus,onRenewListener);
        uploadProcessor.start();
    }

    // uploads the pending statuses one after another, oldest first
    public void continueLastUnfinished(){
        List<HifiRenewStatus> statusList = mHifiRenewStatusList.getList();
        // Always takes the head of the list. On success, renewToHifiSuccess has removed it, so the
        // recursive call moves on to the next status, and an empty list ends the chain. A failure
        // stops the chain and leaves the failed status at the head.
        if(statusList.size()>0) {
            HifiRenewStatus st = statusList.get(0);
            UploadProcessor uploadProcessor = new UploadProcessor(st, new OnUploadListener() {
                @Override
                public void onSuccess() {
                    continueLastUnfinished();
                }

                @Override
                public void onFail(int errorCode, String error) {

                }
            });
            uploadProcessor.start();
        }
    }
}
