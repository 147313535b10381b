/*
 * Stores the lineindelay reply value in time, with 8 as the fallback argument to Utils.toInt.
 * Marks the value as seen for isValid and passes every non-empty key on to DeviceResultInfo.parse.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.mpd.util.Utils;

public class LineinDelay extends DeviceResultInfo{
	private final static String TAG = "LineinDelay";
	public int time;

	boolean isValueSetted = false;

	public LineinDelay() {
	}

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
		
		if (cmd.compareTo("lineindelay") == 0) {
			time = Utils.toInt(param, 8);
			
			isValueSetted = true;
		}

		return super.parse(cmd, param);
	}

	public boolean isValid() {
		return isValueSetted;
	}

}
