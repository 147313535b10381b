/*
 * Holds the configured start-up input, set by parse from a "startup" key through STARTUP.tocmd,
 * which maps unknown or null names to none.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Startup implements Serializable {
    public STARTUP startup = STARTUP.none;

    public enum  STARTUP {
        network_source,
        network_last,
        usb_source,
        usb1,
        usb2,
        usb3,
        sd,
        internet_source,
        spotify,
        pandora,
        tidal,
        iheart,
        shoutcast,
        coaxial1,
        coaxial2,
        optical,
        aesebu,
        bluetooth,
        xmos,
        none;
        public static STARTUP tocmd(String cmd) {
            try {
                return STARTUP.valueOf(cmd);
            } catch (Exception e) {
                return none;
            }
        }

    }

    public boolean parse(String cmd, String param) {
        if (cmd == null || cmd.isEmpty()) return false;
        if (cmd.compareTo("startup") == 0) {
            startup = STARTUP.tocmd(param);
        } else {
            // Any other non-empty key returns true without changing state, so the result cannot
            // show whether a key was consumed; only a null or empty key gives false.
            return true;
        }
        return true;
    }
}
