/*
 * Collects scan results. Each parse call turns one line into a new SSIDInfo, appends it only if it
 * parsed and has a non-empty SSID, and returns SSIDInfo's result.
 */
package com.minelix.ams501lib.communicate.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SSIDInfoList implements Serializable{
	public ArrayList<SSIDInfo> mSSIDList = new ArrayList<SSIDInfo>();
	
	public boolean parse(String cmd, String param){
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
		
		SSIDInfo ssidInfo = new SSIDInfo();
		
		boolean parseReulst = ssidInfo.parse(cmd, param);
		if(parseReulst){
			if(!TextUtils.isEmpty(ssidInfo.ssid)){
				mSSIDList.add(ssidInfo);
			}
		}

		return parseReulst;
	}
}
