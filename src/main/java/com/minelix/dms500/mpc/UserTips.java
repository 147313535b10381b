/*
 * Holds an on/off flag set from a "user_tips" key via Utils.toBoolean, so "1" or "true" in any
 * case turn it on. Other non-empty keys leave it unchanged and still return true.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class UserTips implements Serializable {
    public boolean isOn = false;

    public boolean parse(String cmd, String param) {
        if (cmd == null || cmd.isEmpty()) return false;
        if (cmd.compareTo("user_tips") == 0) {
            isOn = Utils.toBoolean(param);
        }else {
            return true;
        }
        return true;
    }

    public boolean getValue() {
        return isOn;
    }
}
