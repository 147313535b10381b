/*
 * Turns a device reply's key/value pairs into a RESULT. It starts as none, a "result" key is
 * mapped through tocmd, and a null or empty key is rejected.
 */
package com.minelix.ams501lib.communicate.data;

import java.io.Serializable;

/**
 * 设备命令的通用应答 "result=ok:"，子类在此基础上解析自己的键
 */
public class DeviceResultInfo implements Serializable {
	private final static String TAG = "DeviceResultInfo";

	public RESULT result = RESULT.none;

	public static enum RESULT {
		ok,
		busy,
		failed,
		none;

		/**
		 * "failed <code> <msg>" 等其它值都当作 failed
		 */
		public static RESULT tocmd(String str) {
			try {
				// valueOf is case-sensitive and throws on null or unknown text, so "OK" and null
				// both end up as failed.
				return RESULT.valueOf(str);
			} catch (Exception e) {
				return RESULT.failed;
			}
		}
	}

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
		if (cmd.compareTo("result") == 0) {
			result = RESULT.tocmd(param);
		}
		// 其它键（如 heartbeat）忽略
		return true;
	}
}
