/*
 * Stores the stereo reply value as an int, with 8 as the fallback argument to Utils.toInt. Flags
 * the value for isValid and forwards every non-empty key to DeviceResultInfo.parse.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.mpd.util.Utils;

public class Stereo extends DeviceResultInfo{
	private final static String TAG = "Stereo";
	public int stereo;

	boolean isValueSetted = false;

	public Stereo() {
	}

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
		
		if (cmd.compareTo("stereo") == 0) {
			stereo = Utils.toInt(param, 8);
			
			isValueSetted = true;
		}

		return super.parse(cmd, param);
	}

	public boolean isValid() {
		return isValueSetted;
	}

}
