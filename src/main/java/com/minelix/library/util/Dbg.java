/*
 * Wraps the library's Log with a per-instance tag, a minimum level and an on/off switch, plus a
 * static switch shared by every instance. Each v/d/i/w/e call logs only when both switches are on
 * and the instance's minimum level is at or below that call's level. A suppressed call returns 0.
 * The overloads without a tag use mTag.
 */
package com.minelix.library.util;

import com.minelix.library.basis.Log;

public class Dbg{
    public static final int VERBOSE = 0x2;
    public static final int DEBUG = 0x3;
    public static final int INFO = 0x4;
    public static final int WARN = 0x5;
    public static final int ERROR = 0x6;
    public static final int ASSERT = 0x7;

    /**
     * Minimum level to log. With the default DEBUG, v() calls are dropped, and ASSERT (7) is above
     * ERROR (6), so setting it silences every method.
     */
    public int mLogLevel = DEBUG;
    public boolean mEnable = true;
    /**
     * Static, so setGlobalEnable turns logging off for all instances at once, whatever their own
     * mEnable is.
     */
    public static boolean mGlobalEnable = true;
    public String mTag = "";

    public Dbg(String tag) {
        setTag(tag);
        setLogLevel(DEBUG);
    }

    public Dbg(String tag, int level) {
        setTag(tag);
        setLogLevel(level);
    }

    // Verbose
    public int v(String tag, String msg) {
        int ret = 0;
        // With mLogLevel INFO (4), for example, v and d are skipped while i, w and e reach Log.
        if(mLogLevel <= VERBOSE && isEnabled()){
            ret = Log.v(tag, msg);
        }

        return ret;
    }

    public int v(String msg) {
        int ret = 0;
        if(mLogLevel <= VERBOSE && isEnabled()){
            ret = Log.v(mTag, msg);
        }

        return ret;
    }

    // Debug
    public int d(String tag, String msg) {
        int ret = 0;
        if(mLogLevel <= DEBUG && isEnabled()){
            ret = Log.d(tag, msg);
        }

        return ret;
    }

    public int d(String msg) {
        int ret = 0;
        if(mLogLevel <= DEBUG && isEnabled()){
            ret = Log.d(mTag, msg);
        }

        return ret;
    }

    // Info
    public int i(String tag, String msg) {
        int ret = 0;
        if(mLogLevel <= INFO && isEnabled()){
            ret = Log.i(tag, msg);
        }

        return ret;
    }

    public int i(String msg) {
        int ret = 0;
        if(mLogLevel <= INFO && isEnabled()){
            ret = Log.i(mTag, msg);
        }

        return ret;
    }

    public int w(String tag, String msg) {
        int ret = 0;
        if(mLogLevel <= WARN && isEnabled()){
            ret = Log.w(tag, msg);
        }

        return ret;
    }

    public int w(String msg) {
        int ret = 0;
        if(mLogLevel <= WARN && isEnabled()){
            ret = Log.w(mTag, msg);
        }

        return ret;
    }

    public int e(String tag, String msg) {
        int ret = 0;
        if(mLogLevel <= ERROR && isEnabled()){
            ret = Log.e(tag, msg);
        }

        return ret;
    }

    public int e(String msg) {
        int ret = 0;
        if(mLogLevel <= ERROR && isEnabled()){
            ret = Log.e(mTag, msg);
        }

        return ret;
    }

    public boolean isEnabled(){
        return (mGlobalEnable && mEnable);
    }

    public void setLogLevel(int v){
        mLogLevel = v;
    }

    public void setTag(String tag){
        mTag = tag;
        // A null tag is stored as "", so the tag-less overloads never pass null to Log.
        if(mTag == null){
            mTag = "";
        }
    }

    public void setEnable(boolean v){
        mEnable = v;
    }

    public static void setGlobalEnable(boolean a){
        mGlobalEnable = a;
    }
}
