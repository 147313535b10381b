/*
 * Parses a colon-separated audio format string into sample rate, bits and channel count, keeping
 * the first two as text.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.Utils;

import java.io.Serializable;

class AudioFormat implements Serializable {
    
    public String samplerate = null;
    
    public String bits = null;
    
    public int channels = -1;

    public AudioFormat() {
    }

    public boolean parse(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }else {
            // For 44100:16:2 this gives three parts. Any other count, such as a trailing colon
            // that split drops, returns false and leaves the fields unchanged.
            String array[] = value.split(":");
            if (array.length == 3) {
                samplerate = array[0];
                bits = array[1];
                channels = Utils.toInt(array[2]);
            }else {
                return false;
            }
        }
        return true;
    }

}
