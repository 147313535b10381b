/*
 * Holds a left/right and front/back balance pair read from key/value lines. The balancex and
 * balancey keys set the fields, and other keys are accepted but ignored. A flag records whether
 * either value arrived.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;

public class AudioBalance extends MpdResponse {
    
    /**
     * 左右均衡值。
      */
    public int balancex;
    /**
     * 前后均衡值。
     */
    public int balancey;

    /**
     * Set by either key, so one balance line is enough for isValid to be true; the other field
     * then stays 0.
     */
    private boolean isValueSetted = false;
    @Override
    public boolean parse(String key, String value) {
        
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("balancex") == 0) {
            // 0 is passed to Utils.toInt as the fallback value.
            balancex = Utils.toInt(value, 0);
            isValueSetted = true;
        }else if (key.compareTo("balancey") == 0) {
            balancey = Utils.toInt(value, 0);
            isValueSetted = true;
        }

        return true;
    }

    public boolean isValid() {
        return isValueSetted;
    }

    public String toString() {
        String str = "AudioBalance:";
        str += balancex;
        str += ",";
        str += balancey;
        return str;
    }
}
