/*
 * Wraps Android logging so that every call is dropped unless the static isDebug flag is set. It is
 * false by default. The one-argument methods log under the fixed tag "L", except e and json, which
 * go through the Logger library. The two-argument forms take a caller-supplied tag.
 */
package com.minelix.solo.util;

import android.util.Log;

import com.orhanobut.logger.Logger;

public class L {

    public static boolean isDebug = false;
    private static final String TAG = "L";

    // 不允许被实例化
    private L() {
        // Throwing here blocks instantiation, including through reflection, so the class is used
        // only through its static methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }

    }

    /**
     * Unlike the other single-argument methods, this one goes through Logger rather than
     * android.util.Log with the "L" tag.
     */
    public static void e(String msg) {
        if (isDebug) {
            Logger.e(msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void json(String msg) {
        if (isDebug) {
            Logger.json(msg);
        }
    }
}
