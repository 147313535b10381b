/*
 * Records the linein flag, which is true only for the value "1". isValid reports whether a linein
 * pair has been seen since construction.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.text.Str;

import java.io.Serializable;

public class DeviceLineinInfo implements Serializable {
	private final static String TAG = "DeviceLineinInfo";
	public boolean linein; 

	boolean isValueSetted = false;

	public DeviceLineinInfo() {
	}

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
	
		if (cmd.compareTo("linein") == 0) {		
			linein = Str.isEqual(param, "1");

			isValueSetted = true;
		}

		return true;
	}

	public boolean isValid() {
		return isValueSetted;
	}

}
