/*
 * Holds the device volume in decibels and as a level, set from "volume_db" and "volume" keys.
 * Malformed values become 0.0 and -1 through the one-argument Utils converters, and other
 * non-empty keys return true unchanged.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Volume implements Serializable {
    public float volume_db = 8;
    public int volume = 100;

    public boolean parse(String cmd, String param) {
        if (cmd == null || cmd.isEmpty()) return false;
        if (cmd.compareTo("volume_db") == 0) {
            volume_db = Utils.toFloat(param);
        } else if (cmd.compareTo("volume") == 0) {
            volume = Utils.toInt(param);
        } else {
            return true;
        }
        return true;
    }

}
