/*
 * Collects parsed notifications. Each parse call builds a fresh DeviceIdleInfo from one key and
 * value, and adds it only when that entry's own parse succeeds.
 */
package com.minelix.ams501lib.communicate.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一次 idle 轮询收到的通知，每个键值对一项
 */
public class DeviceIdleInfoList implements Serializable {
	public ArrayList<DeviceIdleInfo> mIdleList = new ArrayList<DeviceIdleInfo>();

	public boolean parse(String cmd, String param) {
		DeviceIdleInfo idleInfo = new DeviceIdleInfo();
		boolean parseResult = idleInfo.parse(cmd, param);
		if (parseResult) {
			mIdleList.add(idleInfo);
		}
		// A rejected pair is left out of the list, but its false result still reaches the caller.
		return parseResult;
	}
}
