/*
 * Sample-rate conversion setting. SRC.tocmd turns the device's text, such as "96", "DSD128" or
 * "bypass", into a constant; toID gives each constant a fixed index from 0 to 14; and toString
 * gives a display label, with " kHz" appended for the PCM rates. The three methods must stay in
 * step: a new constant left out of a switch gets NONE's results, 14 and "NONE".
 */
package com.minelix.dms500.mpc;

import android.text.TextUtils;

import java.io.Serializable;

public class Src implements Serializable {
    public enum SRC {
        SRC_44_1, SRC_48, SRC_88_2, SRC_96, SRC_176_4, SRC_192, SRC_352_8, SRC_384, SRC_705_6, SRC_768,
        SRC_DSD64, SRC_DSD128, SRC_DSD256, SRC_bypass,NONE;

        public static SRC tocmd(String string) {
            // Matching is exact, so "96.0" or "96kHz" return NONE; only bypass accepts two
            // spellings, lowercase and all capitals.
            if (TextUtils.isEmpty(string)) return NONE;
            else if (string.equals("bypass") || string.equals("BYPASS")) return SRC_bypass;
            else if (string.equals("44.1")) return SRC_44_1;
            else if (string.equals("48")) return SRC_48;
            else if (string.equals("88.2")) return SRC_88_2;
            else if (string.equals("96")) return SRC_96;
            else if (string.equals("176.4")) return SRC_176_4;
            else if (string.equals("192")) return SRC_192;
            else if (string.equals("352.8")) return SRC_352_8;
            else if (string.equals("384")) return SRC_384;
            else if (string.equals("705.6")) return SRC_705_6;
            else if (string.equals("768")) return SRC_768;
            else if (string.equals("DSD64")) return SRC_DSD64;
            else if (string.equals("DSD128")) return SRC_DSD128;
            else if (string.equals("DSD256")) return SRC_DSD256;
            return NONE;
        }

        /**
         * With the current declaration order each index equals the constant's ordinal(), e.g.
         * SRC_DSD64 gives 10 and NONE gives 14; reordering the constants would change ordinal()
         * but not this switch. A null argument throws at the switch.
         */
        public static int toID(SRC state) {
            switch (state) {
                case SRC_44_1:
                    return 0;
                case SRC_48:
                    return 1;
                case SRC_88_2:
                    return 2;
                case SRC_96:
                    return 3;
                case SRC_176_4:
                    return 4;
                case SRC_192:
                    return 5;
                case SRC_352_8:
                    return 6;
                case SRC_384:
                    return 7;
                case SRC_705_6:
                    return 8;
                case SRC_768:
                    return 9;
                case SRC_DSD64:
                    return 10;
                case SRC_DSD128:
                    return 11;
                case SRC_DSD256:
                    return 12;
                case SRC_bypass:
                    return 13;
                default:
                    return 14;
            }
        }

        /**
         * This static method takes the constant as a parameter and does not override
         * Enum.toString(), so SRC_96.toString() still gives "SRC_96" while toString(SRC_96) gives
         * "96 kHz".
         */
        public static String toString(SRC state) {

            switch (state) {
                case SRC_44_1:
                    return "44.1" + " kHz";
                case SRC_48:
                    return "48" + " kHz";
                case SRC_88_2:
                    return "88.2" + " kHz";
                case SRC_96:
                    return "96" + " kHz";
                case SRC_176_4:
                    return "176.4" + " kHz";
                case SRC_192:
                    return "192" + " kHz";
                case SRC_352_8:
                    return "352.8" + " kHz";
                case SRC_384:
                    return "384" + " kHz";
                case SRC_705_6:
                    return "705.6" + " kHz";
                case SRC_768:
                    return "768" + " kHz";
                case SRC_DSD64:
                    return "DSD64";
                case SRC_DSD128:
                    return "DSD128";
                case SRC_DSD256:
                    return "DSD256";
                case SRC_bypass:
                    return "BYPASS";
                default:
                    return "NONE";
            }
        }
    }
}
