/*
 * Stores the carvol reply value in volume, with 100 as the fallback argument to Utils.toInt. Marks
 * the value as seen for isValid and passes every non-empty key on to DeviceResultInfo.parse.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.mpd.util.Utils;

public class DeviceCarVolume extends DeviceResultInfo {
	private final static String TAG = "DeviceCarVolume";

	public int volume;

	boolean isValueSetted = false;

	public DeviceCarVolume() {
	}

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}

		if (cmd.compareTo("carvol") == 0) {
			volume = Utils.toInt(param, 100);

			isValueSetted = true;

		}

		return super.parse(cmd, param);
	}

	public boolean isValid() {
		return isValueSetted;
	}

}
