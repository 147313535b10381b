/*
 * Holds the device description reported as key/value pairs. Each parse call stores one recognised
 * key in its field, and softwareversion is also split into numeric major, middle and minor parts.
 * initData resets an instance, copyData copies all fields from one instance to another, and clone
 * makes a shallow copy through Object.clone. Unrecognised keys leave the object unchanged, and
 * every non-empty key returns true.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.util.ToDigit;

import java.io.Serializable;

public class DeviceInfo2 implements Serializable, Cloneable {
	private final static String TAG = "DeviceInfo2";
	public String companyname = "";
	public String productname = "";
	public String hardwareversion = "";
	public String softwareversion = "";
	public String kernelversion = "";
	public int softwareVersionH = 0;
	public int softwareVersionM = 0;
	public int softwareVersionL = 0;
	public String serialnumber = "";
	public String macaddr = "";
	public String hostname = "";
	public String hotspot = "";
	public String upnp = "";
	public String airplay = "";
	public String wlan0ip = "";
	public String devicename = "";
	public String ssid = "";
	public String password = "";
	public int hardwaretype = 0;
	public String nickname = "";
	public String stereo = "";
	
	/**
	 * Does nothing for null; otherwise it resets each field, including strErrorMessage.
	 */
	public static void initData(DeviceInfo2 deviceoInfo){
		if(deviceoInfo != null){
			deviceoInfo.companyname = "";
			deviceoInfo.productname = "";
			deviceoInfo.hardwareversion = "";
			deviceoInfo.kernelversion = "";
			deviceoInfo.softwareversion = "";
			deviceoInfo.softwareVersionH = 0;
			deviceoInfo.softwareVersionM = 0;
			deviceoInfo.softwareVersionL = 0;
			deviceoInfo.serialnumber = "";
			deviceoInfo.macaddr = "";
			deviceoInfo.hostname = "";
			deviceoInfo.hotspot = "";
			deviceoInfo.upnp = "";
			deviceoInfo.airplay = "";
			deviceoInfo.wlan0ip = "";
			deviceoInfo.devicename = "";
			deviceoInfo.ssid = "";
			deviceoInfo.password = "";
			deviceoInfo.hardwaretype = 0;
			deviceoInfo.nickname = "";
			deviceoInfo.strErrorMessage = "";
			// The reset sets stereo to "-1", while a newly constructed instance starts with an
			// empty string, so the two starting states differ for this field.
			deviceoInfo.stereo = "-1";
		}
	}

    public static void copyData(DeviceInfo2 source, DeviceInfo2 destination){
        // String references are shared, not duplicated; nothing happens if either argument is
        // null.
        if(source != null && destination != null){
            destination.companyname = source.companyname;
            destination.productname = source.productname;
            destination.hardwareversion = source.hardwareversion;
            destination.softwareversion = source.softwareversion;
            destination.kernelversion = source.kernelversion;
            destination.softwareVersionH = source.softwareVersionH;
            destination.softwareVersionM = source.softwareVersionM;
            destination.softwareVersionL = source.softwareVersionL;
            destination.serialnumber = source.serialnumber;
            destination.macaddr = source.macaddr;
            destination.hostname = source.hostname;
            destination.hotspot = source.hotspot;
            destination.upnp = source.upnp;
            destination.airplay = source.airplay;
            destination.wlan0ip = source.wlan0ip;
            destination.devicename = source.devicename;
            destination.ssid = source.ssid;
            destination.password = source.password;
            destination.hardwaretype = source.hardwaretype;
            destination.nickname = source.nickname;
            destination.strErrorMessage = source.strErrorMessage;
            destination.stereo = source.stereo;
        }
    }

    @Override
    public Object clone(){
	    Object obj = null;
	    try{
	        // Because the class implements Cloneable, this returns a field-by-field copy whose
	        // strings are shared with the original.
	        obj = super.clone();
	    }catch(CloneNotSupportedException e){
	        e.printStackTrace();
        }

        return obj;
    }
	
	/**
	 * Starts empty; initData and copyData also set it.
	 */
	public String strErrorMessage = "";
	
	public DeviceInfo2(){
	}
	
	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}
		
		if (cmd.compareTo("companyname") == 0) {
			companyname = param;
		} else if (cmd.compareTo("productname") == 0) {
			productname = param;
		} else if (cmd.compareTo("hardwareversion") == 0) {
			hardwareversion = param;
		} else if (cmd.compareTo("kernelversion") == 0) {
			kernelversion = param;
		} else if (cmd.compareTo("hardwaretype") == 0) {
			hardwaretype = ToDigit.toInt(param);
		} else if (cmd.compareTo("ssid") == 0) {
			ssid = param;
		} else if (cmd.compareTo("psk") == 0) {
			password = param;
		} else if (cmd.compareTo("softwareversion") == 0) {
			softwareversion = param;
			// All three parts are zeroed first, so a parse failure keeps the parts read before it
			// and leaves the rest at zero. For example, "2.x.3" gives H=2, M=0, L=0.
			softwareVersionH = 0;
			softwareVersionM = 0;
			softwareVersionL = 0;
			try{
				// Example "1.12.7": the first dot at index 1 gives H=1; the search resumes at
				// index 2 and finds the dot at 4, so M is "12" and L is "7". "3.5" gives 3, 5 and
				// 0, and "4" gives 4, 0 and 0.
				int dotIndex = softwareversion.indexOf(".");
				if(dotIndex != -1){
					softwareVersionH = Integer.parseInt(softwareversion.substring(0, dotIndex));
					dotIndex++;
					int midDotIndex = softwareversion.indexOf(".",dotIndex);
					if(midDotIndex != -1){
						softwareVersionM = Integer.parseInt(softwareversion.substring(dotIndex, midDotIndex));
						softwareVersionL = Integer.parseInt(softwareversion.substring(midDotIndex+1,softwareversion.length()));						
					}else{
						softwareVersionM = Integer.parseInt(softwareversion.substring(dotIndex,softwareversion.length()));
						softwareVersionL = 0;
					}
				}else{					
					softwareVersionH = Integer.parseInt(softwareversion);
					softwareVersionM = 0;
					softwareVersionL = 0;
				}
			}catch(Exception e){				
			}
		} else if (cmd.compareTo("serialnumber") == 0) {
			serialnumber = param;
		} else if (cmd.compareTo("macaddr") == 0) {
			macaddr = param;
		} else if (cmd.compareTo("hostname") == 0) {
			hostname = param;
		} else if (cmd.compareTo("hotspot") == 0) {
			hotspot = param;
		} else if (cmd.compareTo("wlan0ip") == 0) {
			wlan0ip = param;
		} else if (cmd.compareTo("devicename") == 0) {
			devicename = param;
		} else if (cmd.compareTo("upnp") == 0) {
			upnp = param;
		} else if (cmd.compareTo("airplay") == 0) {
			airplay = param;
		} else if (cmd.compareTo("nickname") == 0) {
			nickname = param;			
		} else if (cmd.compareTo("stereo") == 0) {
			stereo = param;			
		}
		
		return true;
	}

	public String getErrorMessage() {
		return strErrorMessage;
	}
	
	@Override
    public String toString() {
    	// Lists only company, product, hardware version and software version, each value placed
    	// directly after its key name with no separator.
    	String result = "DeviceInfo2[companyname" + companyname +
    	",productname" +productname+
    	",hardwareversion" + hardwareversion +
    	",softwareversion" + softwareversion +
		",]";
    	
    	return result;
    }
}
