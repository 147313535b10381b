/*
 * Reads the linein on/off state from key/value lines; the flag tracks whether that key appeared.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;

public class AudioSwitch extends MpdResponse {
    
    public boolean isOn;

    private boolean isValueSetted = false;
    @Override
    public boolean parse(String key, String value) {
        
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("linein") == 0) {
            // Values such as 1 or 2 both mean on; only 0 means off.
            isOn = Utils.toInt(value, 0) != 0 ? true:false;
            isValueSetted = true;
        }

        return true;
    }

    public boolean isValid() {
        return isValueSetted;
    }

    public String toString() {
        String str = "AudioSwitch:";
        str += isOn;
        return str;
    }
}
