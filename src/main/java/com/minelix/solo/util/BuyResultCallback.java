/*
 * Handles the reply to a song purchase for PendingPlayManager. A successful result resumes the
 * stream lookup through afterCheckNeedBuying. A failed purchase or a failed request shows a toast
 * and releases the manager's lock so its queue moves on.
 */
package com.minelix.solo.util;

import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.data.ResultCode;

import java.util.ArrayList;

class BuyResultCallback extends EasyHifiDataCallback<ResultCode> {
    PendingPlayManager manager;

    BuyResultCallback(PendingPlayManager manager,Object object1,Object object2) {
        super(object1,object2);
        this.manager = manager;
    }

    @Override
    public void onSuccess(ResultCode data) {
        // The constructor's object1 must be the song list and object2 the play URL, or these casts
        // fail.
        ArrayList<PendingPlaySong> finalList = (ArrayList<PendingPlaySong>) mObject1;
        String finalPlayUrl = (String) mObject2;

        if (data.isSuccess()) {
            manager.afterCheckNeedBuying(finalList, finalPlayUrl);
        } else {
            if (data.isMoneyInsufficent()) {
                manager.mAppContext.toast("余额不足:" + data.toString());
                manager.isLocked = false;
                manager.checkNextAction();
            } else {
                manager.mAppContext.toast("无法购买歌曲," + data.toString());
                manager.isLocked = false;
                manager.checkNextAction();
            }
        }
    }

    @Override
    public void onError(int errorCode, String error_message) {
        manager.mAppContext.toast("无法购买歌曲,错误码=" + errorCode + ",消息=" + error_message);
        manager.isLocked = false;
        manager.checkNextAction();
    }
}
