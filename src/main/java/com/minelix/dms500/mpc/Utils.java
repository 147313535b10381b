/*
 * Lenient string converters used by the parse methods; each returns a default instead of throwing
 * on null or malformed text.
 */
package com.minelix.dms500.mpc;

public class Utils {
    public static boolean toBoolean(String param) {
        // "1" and "true" in any letter case give true; everything else, including "0", "yes" and
        // null, gives false.
        if (param == null || param.isEmpty()) return false;
        if (param.compareTo("1") == 0) {
            return true;
        }

        return Boolean.parseBoolean(param);

    }

    public static int toInt(String param, int defval) {
        try {
            // Integer.valueOf does not trim, so " 5" gives the default, as do null and values
            // beyond the int range.
            return Integer.valueOf(param);
        } catch (Exception e) {
            return defval;
        }
    }

    /**
     * The one-argument forms default to -1 for int and long but to 0.0 for float.
     */
    public static int toInt(String param) {
        return toInt(param, -1);
    }

    public static long toLong(String param, long defval) {
        try {
            return Long.valueOf(param);
        } catch (Exception e) {
            return defval;
        }
    }

    public static long toLong(String param) {
        return toLong(param, -1);
    }

    public static float toFloat(String param, float defval) {
        try {
            return Float.valueOf(param);
        } catch (Exception e) {
            return defval;
        }
    }

    public static float toFloat(String param) {
        return toFloat(param, 0.0f);
    }
}
