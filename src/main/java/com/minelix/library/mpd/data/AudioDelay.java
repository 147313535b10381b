/*
 * Holds four per-channel delay values parsed from key/value lines, one key per field (delayfl,
 * delayfr, delayrl, delayrr), and tracks whether any of them was seen. Unknown non-empty keys are
 * accepted without effect; null or empty keys fail.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;

public class AudioDelay extends MpdResponse {
    
    /**
     * 延时。
     */
    public int delayfl;
    /**
     * 延时。
     */
    public int delayfr;
    /**
     * 延时。
     */
    public int delayrl;
    /**
     * 延时。
     */
    public int delayrr;

    /**
     * Set by any one of the four keys; isValid does not require all four, and unset fields stay 0.
     */
    private boolean isValueSetted = false;
    @Override
    public boolean parse(String key, String value) {
        
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("delayfl") == 0) {
            delayfl = Utils.toInt(value, 0);
            isValueSetted = true;
        }else if (key.compareTo("delayfr") == 0) {
            delayfr = Utils.toInt(value, 0);
            isValueSetted = true;
        }else if (key.compareTo("delayrl") == 0) {
            delayrl = Utils.toInt(value, 0);
            isValueSetted = true;
        }else if (key.compareTo("delayrr") == 0) {
            delayrr = Utils.toInt(value, 0);
            isValueSetted = true;
        }

        return true;
    }

    public boolean isValid() {
        return isValueSetted;
    }
    /**
     * Prints the four delays comma-separated in fl, fr, rl, rr order, e.g. AudioDelay:10,10,0,0.
     */
    public String toString() {
        String str = "AudioDelay:";
        str += delayfl;
        str += ",";
        str += delayfr;
        str += ",";
        str += delayrl;
        str += ",";
        str += delayrr;
        return str;
    }
}
