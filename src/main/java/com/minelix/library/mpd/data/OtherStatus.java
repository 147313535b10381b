/*
 * Holds indicator-light and sleep-timer values read from key/value lines, exposed through plain
 * getters and setters. parse compares keys with equals, ignores keys it does not know and returns
 * true in every case that reaches its end.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;

public class OtherStatus extends MpdResponse {
    boolean mInicateLightOn=false;
    int mSleeptime_setted=0;
    int mSleeptime_left=0;
    
    public boolean ismInicateLightOn() {
        return mInicateLightOn;
    }
    public void setmInicateLightOn(boolean mInicateLightOn) {
        this.mInicateLightOn = mInicateLightOn;
    }
    public int getmSleeptime_setted() {
        return mSleeptime_setted;
    }
    public void setmSleeptime_setted(int mSleeptime_setted) {
        this.mSleeptime_setted = mSleeptime_setted;
    }
    public int getmSleeptime_left() {
        return mSleeptime_left;
    }
    public void setmSleeptime_left(int mSleeptime_left) {
        this.mSleeptime_left = mSleeptime_left;
    }
    @Override
    public boolean parse(String key, String value) {
        if (key.equals("light")) {
            // Only the value 1 turns the light on; 0, 2 or any other value leaves it off.
            mInicateLightOn =Utils.toInt(value, 0)==1;
        }else if (key.equals("sleeptime_setted")) {
            // Both sleep values are stored as integers, with 0 as the fallback passed to
            // Utils.toInt.
            mSleeptime_setted=Utils.toInt(value, 0);
        }else if (key.equals("sleeptime_left")) {
            mSleeptime_left=Utils.toInt(value, 0);
        }
        return true;
    }

}
