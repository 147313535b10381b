/*
 * Keeps the device's pair-mode flag. It starts false and changes only on a pairmode pair, where it
 * becomes true when Utils.toInt gives 1. Any other non-empty key is ignored and still returns
 * true.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.mpd.util.Utils;

import java.io.Serializable;

public class DevicePairModeInfo implements Serializable {
	private final static String TAG = "DevicePairModeInfo";
	public boolean pairMode; 

	public String strErrorMessage;

	public DevicePairModeInfo() {
		this.pairMode = false;
	}

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
	
		if (cmd.compareTo("pairmode") == 0) {		
			pairMode = (Utils.toInt(param) == 1);
		}

		return true;
	}

	public String getErrorMessage() {
		return strErrorMessage;
	}

}
