/*
 * Holds a 15-band equaliser setting. parse fills the bands from a comma-separated eq_value line
 * and marks the object valid. The setters and getters give bounds-checked access to single bands.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;

public class Eq extends MpdResponse {
    
    /**
     * eq波段间的增益
     */
    public int[] band;
    private boolean isValueSetted = false;

    public Eq() {
        // Fixed at 15 bands; for indices outside 0..14, setBandValue does nothing and getBandValue
        // returns 0.
        band = new int[15];
        for (int i = 0; i < band.length; i++) {
            band[i] = 0;
        }
        isValueSetted = false;
    }

    /**
     * 设置指定波段的eq值
     * @param index 第几个波段从0开始
     * @param value 对应该波段的eq值
     */
    public void setBandValue(int index, int value) {
        if ( index< 0 || index >= band.length ) {
            return;
        }
        band[index] = value;
    }

    /**
     * 获取指定波段的eq值
     * @param index 第几个波段，从0开始
     * @return 对应index波段的eq值，如果index无效，则返回0
     */
    public int getBandValue(int index) {
        if ( index< 0 || index >= band.length ) {
            return 0;
        }
        return band[index];
    }

    @Override
    public boolean parse(String key, String value) {
        
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("eq_value") == 0) {
            String array[] = value.split(",");
            // Stops at the shorter of 15 bands and the supplied values. Extra values are dropped,
            // and missing ones leave later bands unchanged; e.g. 3,-2 sets only bands 0 and 1.
            for (int i = 0; i < band.length && i < array.length; i++) {
                band[i] = Utils.toInt(array[i],0);
            }
            isValueSetted = true;
        }

        return true;
    }

    public boolean isValid() {
        return isValueSetted;
    }

    public String toString() {
        String str = "EQ:";
        for (int i = 0; i < band.length; i++) {
            str +=" "+ band[i];
            // Adds an extra space after bands 3, 7 and 11, grouping the output in fours.
            if (i % 4 == 3) {
                str += " ";
            }
        }
        return str;
    }
}
