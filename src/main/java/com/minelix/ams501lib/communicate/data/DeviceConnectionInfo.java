/*
 * Holds Wi-Fi connection state taken from status, ssid and psk pairs. Other keys are ignored, and
 * any non-empty key returns true.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.basis.Log;

import java.io.Serializable;

public class DeviceConnectionInfo implements Serializable {
	private final static String TAG = "DeviceConnectionInfo";
	public String ssid;
	public String password;
	public CONNECT_STATUS connectStatus = CONNECT_STATUS.unknown;
	
	public static enum CONNECT_STATUS {
		connected,
		disconnected,
		connecting,
		unknown,
	}
	
	public String strErrorMessage;

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
		
		if (cmd.compareTo("status") == 0) {
			try{
				// valueOf is case-sensitive and throws for a name outside the enum or for null; in
				// that case only a log line is written and connectStatus keeps its previous value.
				connectStatus = CONNECT_STATUS.valueOf(param);
			}catch(Exception e){
				Log.d(TAG, "error="+e);
			}
		} else if (cmd.compareTo("ssid") == 0) {
			ssid = param;
		} else if (cmd.compareTo("psk") == 0) {
			password = param;
		}

		return true;
	}

	public String getErrorMessage() {
		return strErrorMessage;
	}

}
