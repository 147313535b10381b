/*
 * Parses one scan entry made of a quoted SSID, a signal strength and an encryption name.
 */
package com.minelix.ams501lib.communicate.data;

public class SSIDInfo{

	public String ssid = "";
	public int signalStrength;
	public String encryption;

	public boolean parse(String cmd, String param){
		// Splits only at spaces with no quote after them, so for "My Net" -70 WPA2 the space
		// inside the name survives and three parts result.
		String[] split = param.split(" (?=[^\"]*$)");
		
		if(split.length >= 3){			
			if(split[0].length() > 2){
				ssid = split[0].substring(1, split[0].length() -1);
			}
			
			try{
				signalStrength = Integer.valueOf(split[1]);
			}catch(Exception e){
				signalStrength = -99;
			}
			
			encryption = split[2];
		}else{
			return false;
		}
		
		return true;
	}
}
