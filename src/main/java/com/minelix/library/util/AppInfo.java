/*
 * Reads the version code and version name of an installed package through the PackageManager of
 * the Context passed to the constructor. The Context overloads supply only their argument's
 * package name, and the lookup still goes through the stored context.
 */
package com.minelix.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfo {
    private final String TAG = "AppInfo";
    Context mContext;

    public AppInfo(Context context) {
        mContext = context;
    }

    public int getVersionCode(String pkgName) {//获取版本号
        int ret = -1;
        // A package that is not installed makes getPackageInfo throw NameNotFoundException. It is
        // caught here, so the caller gets -1, or null from getVersionName.
        try {
            PackageInfo pi = mContext.getPackageManager().
                getPackageInfo(pkgName, 0);

            if (pi != null) {
                ret = pi.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public int getVersionCode(Context context) {//获取版本号
        return getVersionCode(context.getPackageName());
    }

    public String getVersionName(String pkgName) {
        try {
            PackageInfo pi = mContext.getPackageManager().
                getPackageInfo(pkgName, 0);

            if (pi != null) {
                return pi.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getVersionName(Context context) {
        return getVersionName(context.getPackageName());
    }

}
