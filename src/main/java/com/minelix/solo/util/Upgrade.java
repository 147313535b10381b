/*
 * Supplies UpgradeBase with the update host, the path and the version file name. It reads the
 * androidPhone object of the version JSON into four public fields.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Handler;

import com.minelix.library.util.UpgradeBase;

import org.json.JSONObject;

public class Upgrade extends UpgradeBase {
    private static final String TAG = "Upgrade";

    public int           mAndroidPhoneVerCode = 0;
    public String        mAndroidPhoneVerName;
    public String        mAndroidPhoneFileName;
    public String        mAndroidPhoneDescription;

    public Upgrade(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected boolean processVersionJson(JSONObject json) {
        // A missing key or a wrong type ends in the empty catch and returns false. Fields assigned
        // before the failure keep their new values, so verCode can be updated while verName still
        // holds the old one.
        boolean ok = false;
        try {
            JSONObject android = json.getJSONObject("androidPhone");
            mAndroidPhoneVerCode = android.getInt("verCode");
            mAndroidPhoneVerName = android.getString("verName");
            mAndroidPhoneFileName = android.getString("file");
            mAndroidPhoneDescription = android.getString("description");
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

    @Override
    protected String getHostIp() {
        return "upgrade.example";
    }

    @Override
    protected String getPath() {
        return "/firmware/gha8/stable/";
    }

    @Override
    protected String getVersionFile() {
        return "ver.json";
    }
}
