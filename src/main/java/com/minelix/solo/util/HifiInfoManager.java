/*
 * Persists per-device Hifi credentials and flags in the "HifiInfo" store provided by
 * AppConfigBase. The device name is the one global key, and every other value is stored under a
 * key made by prefixing it, so a different device name reads a separate set of values. Each
 * per-device accessor first runs checkValid: when the name is empty, setters do nothing and
 * getters return false, null or 0.
 */
package com.minelix.solo.util;

import android.content.Context;

import com.minelix.library.basis.Log;
import com.minelix.library.file.AppConfigBase;
import com.minelix.library.text.Str;

public class HifiInfoManager extends AppConfigBase {
    private static final String TAG = "HifiInfoManager";

    public HifiInfoManager(Context context) {
        super(context);
    }

    @Override
    protected String getSaveFileName() {
        return "HifiInfo";
    }

    // 设备名称，用于可用的前提
    private boolean isGetDeviceName = false;
    String mStrDeviceName;
    public void setDeviceName(String strDeviceName) {
        mStrDeviceName = strDeviceName;
        // Kept both in memory and in storage, so later calls return it without a storage read.
        setValue("DeviceName", mStrDeviceName);
    }
    public String getDeviceName() {
        if(mStrDeviceName!=null) {
            return mStrDeviceName;
        } else {
            if(isGetDeviceName==false) {
                mStrDeviceName = getValue("DeviceName", null);
                isGetDeviceName = true;
                return mStrDeviceName;
            } else {
                return null;
            }
        }
    }

    // 是否已激活
    public void setActivate(boolean activate) {
        if(!checkValid()) return;
        // Key example: a device named "AB12" stores this flag under "AB12Activate".
        setValue(mStrDeviceName+"Activate", activate);
    }
    public boolean getActivate() {
        if(!checkValid()) return false;
        return getValue(mStrDeviceName+"Activate", false);
    }

    // 车载分控密码是否已设置
    public void setIsOffcarPasswordSetted(boolean isSetted) {
        if(!checkValid()) return;
        setValue(mStrDeviceName+"IsOffcarPasswordSetted", isSetted);
    }
    public boolean getIsOffcarPasswordSetted() {
        if(!checkValid()) return false;
        return getValue(mStrDeviceName+"IsOffcarPasswordSetted", false);
    }

    // 本地的车载分控密码，也是需要validate
    public void setLocalOffcardPassword(String localOffcardPassword) {
        if(!checkValid()) return;
        setValue(mStrDeviceName+"LocalOffcardPassword", localOffcardPassword);
    }
    public String getLocalOffcardPassword() {
        if(!checkValid()) return null;
        return getValue(mStrDeviceName+"LocalOffcardPassword", null);
    }


    // 云端登录密码，也需要validate
    public void setPassword(String strPassword) {
        if(!checkValid()) return;
        setValue(mStrDeviceName+"Password", strPassword);
    }
    public String getPassword() {
        if(!checkValid()) return null;
        return getValue(mStrDeviceName+"Password", null);
    }

    // 云端登录账户号码
    public void setAccountNo(long lAccountNo) {
        if(!checkValid()) return;
        setValue(mStrDeviceName+"AccountNo", lAccountNo);
    }
    public long getAccountNo() {
        // 0 is returned both when nothing is stored and when there is no device name; the agent
        // treats it as a signal to fetch from the server.
        if(!checkValid()) return 0L;
        return getValue(mStrDeviceName+"AccountNo", 0L);
    }

    protected boolean checkValid() {
        // Runs the one-time lazy load, so per-device accessors work even when getDeviceName was
        // never called first.
        if(mStrDeviceName == null && isGetDeviceName == false) {
            getDeviceName();
        }

        if(!isValid()) {
            Log.e(TAG, "mStrDeviceName not set yet");
            return false;
        }

        return true;
    }

    protected boolean isValid() {
        return !Str.isEmpty(mStrDeviceName);
    }

}
