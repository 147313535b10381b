/*
 * Converts durations in seconds to and from colon-separated clock text.
 */
package com.minelix.library.util;

public class Time{
    public static String durationToString(long duration) {
        String str = "";
        // 3725 gives "1:02:05". Under an hour there is no hour field, so 125 gives "2:05".
        if (duration >= 3600) {
            long hour = duration / 3600;
            long min = (duration % 3600) / 60;
            long sec = (duration % 3600) % 60;
            str = String.format("%d:%02d:%02d", hour, min, sec);
        } else {
            long min = duration / 60;
            long sec = duration % 60;
            str = String.format("%d:%02d", min, sec);
        }
        return str;
    }
    
    public static long durationFromString(String str) {
        long ret = 0;
        if(str != null && str.length() > 0){
            String[] parts = str.split(":");

            if(parts != null){
                for (String p : parts) {
                    // Each part shifts the earlier total by 60, so "1:02:05" gives (1*60+2)*60+5 =
                    // 3725. A non-numeric part counts as 0.
                    ret = ret * 60;
                    ret += ToDigit.toInt(p, 0);
                }
            }
        }
        
        return ret;
    }
}
