/*
 * Stores the id pair from a reply in id. Other non-empty keys are accepted and ignored; only a
 * null or empty key returns false.
 */
package com.minelix.ams501lib.communicate.data;

import java.io.Serializable;

public class DeviceEncriptInfo implements Serializable {
	private final static String TAG = "DeviceEncriptInfo";
	public String id;
	public String strErrorMessage;

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
		if (cmd.compareTo("id") == 0) {
			id = param;
		}

		return true;
	}

	public String getErrorMessage() {
		return strErrorMessage;
	}

}
