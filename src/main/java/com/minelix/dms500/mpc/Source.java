package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Source implements Serializable {
    public SOURCE source = SOURCE.none;
    public String rate = "";
    public String uri;

    public enum  SOURCE {
        none,
        optical,
        coaxial1,
        coaxial2,
        aesebu,
        bluetooth,
        xmos,
        usb_source,

        usb1,
        usb2,
        usb3,
        sd_source,
        sd,
        internet_source,
        internet_spotify,
        network_source,
        network_smb,
        network_upnp,
        phoneshare;  //phonesharing mode
        /**
         * valueOf is case-sensitive and throws on null or an unknown name; both cases land in the
         * catch and give none, so "optical" resolves but "Optical" gives none.
         */
        public static SOURCE tocmd(String cmd) {
            try {
                return SOURCE.valueOf(cmd);
            } catch (Exception e) {
                return none;
            }
        }

        /**
         * none falls to the default label and gives "NONE"; a null argument throws at the switch.
         */
        public static String toName(SOURCE source) {
            switch (source) {
                case optical:
                    return "Optical";
                case coaxial1:
                    return "Coaxial1";
                case coaxial2:
                    return "Coaxial2";
                case aesebu:
                    return "AES/EBU";
                case bluetooth:
                    return "Bluetooth";
                case xmos:
                    return "XMOS";
                case usb_source:
                case usb1:
                case usb2:
                case usb3:
                case sd_source:
                case sd:
                    return "USB/SD";
                case network_source:
                case network_smb:
                case network_upnp:
                    return "Network";
                case internet_spotify:
                case internet_source:
                    return "Internet";
                case phoneshare:
                    return "PhoneShare";
                default:
                    return "NONE";
            }
        }
    }

    public boolean parse(String cmd, String param) {
        if (cmd == null || cmd.isEmpty()) return false;
        if (cmd.compareTo("source") == 0) {
            source = SOURCE.tocmd(param);
            // Reached only when param is not a constant name; uri is set only in these three
            // branches, so a plain input such as "optical" leaves uri at its previous value.
            // Unlike Status.parse there is no check for an internet prefix here, so such a string
            // leaves source at none.
            if (source == SOURCE.none) {
                if (param.startsWith("smb")) {
                    source = SOURCE.network_smb;
                    uri = param;
                } else if (param.startsWith("upnp")) {
                    source = SOURCE.network_upnp;
                    uri = param;
                }else if (param.startsWith("phone://")){
                    source = SOURCE.phoneshare;
                    uri = param;
                }
            }
        } else if (cmd.compareTo("rate") == 0) {
            rate = param;
        } else {
            return false;
        }
        return true;
    }
}
