/*
 * Decodes one device notification per parse call. The key chooses which field is updated, and type
 * records which field that was, so toString and callers can tell what the latest pair meant. Flags
 * are true only for the value "1". Mode and upgrade values go through tocmd, which falls back to
 * none. An unrecognised key resets type to none but leaves earlier field values untouched.
 */
package com.minelix.ams501lib.communicate.data;

import com.minelix.library.text.Str;

import java.io.Serializable;

public class DeviceIdleInfo implements Serializable {
	private final static String TAG = "DeviceIdleInfo";
	
	public boolean lineinPlay;
	public LINEIN_MODE lineinMode;
	public UPGRADE upgrade;
	public String usbinsert;
	public String usbpop;
	public boolean powerdown;
	public boolean pairmode;
	public boolean factoryreset;
	/**
	 * Names the field set by the most recent parse call.
	 */
	public TYPE type = TYPE.none;

	public static enum TYPE {
		none,
		TYPE_LineinPlay,
		TYPE_LineinMode,
		TYPE_Upgrade,
		TYPE_UsbInsert,
		TYPE_UsbPop,
		TYPE_PowerDown,
		TYPE_PairMode,
		TYPE_FactoryReset
	}

	public static enum LINEIN_MODE {
		device,
		car,
		auto,
		aux,
		none;
		
		/**
		 * valueOf throws for an unknown name and for null, and both cases are caught, so a value
		 * such as "speaker" maps to none.
		 */
		public static LINEIN_MODE tocmd(String str){
			LINEIN_MODE result = LINEIN_MODE.none;
			try{
				result = LINEIN_MODE.valueOf(str);
			}catch(Exception e){			
			}
			
			return result;
		}
	}

	public static enum UPGRADE {
		normal,
		newest,
		ok,
		busy,
		failed,
		none;
		
		public static UPGRADE tocmd(String str){
			UPGRADE result = UPGRADE.none;
			try{
				result = UPGRADE.valueOf(str);
			}catch(Exception e){			
			}			
			return result;
		}
	}

	public boolean parse(String cmd, String param) {
		if (cmd == null || cmd.isEmpty()) {
			return false;
		}

		if (cmd.compareTo("lineinplay") == 0) {
			// Only the exact text "1" gives true; "0" or "true" give false.
			lineinPlay = Str.isEqual(param, "1");
			
			type = TYPE.TYPE_LineinPlay;
		} else if (cmd.compareTo("lineinmode") == 0) {
			lineinMode = LINEIN_MODE.tocmd(param);
			
			type = TYPE.TYPE_LineinMode;
		} else if (cmd.compareTo("upgrade") == 0) {			
			upgrade = UPGRADE.tocmd(param);
			
			type = TYPE.TYPE_Upgrade;
		} else if (cmd.compareTo("usbinsert") == 0) {
			usbinsert = param;
			
			type = TYPE.TYPE_UsbInsert;
		} else if (cmd.compareTo("usbpop") == 0) {
			usbpop = param;
			
			type = TYPE.TYPE_UsbPop;
		} else if (cmd.compareTo("powerdown") == 0) {
			powerdown = Str.isEqual(param, "1");
			
			type = TYPE.TYPE_PowerDown;
		} else if (cmd.compareTo("pairmode") == 0) {
			pairmode = Str.isEqual(param, "1");
			
			type = TYPE.TYPE_PairMode;
		} else if (cmd.compareTo("factoryreset") == 0) {
			factoryreset = Str.isEqual(param, "1");
			type = TYPE.TYPE_FactoryReset;
		} else {
			type = TYPE.none;
		}

		return true;
	}
	
	@Override
    public String toString() {
    	String result = "";
    	
    	// Power-down, pair-mode, factory-reset and none fall to the default branch and produce an
    	// empty string.
    	switch(type){
    	case TYPE_LineinPlay:
    		result = "lineinPlay=" + lineinPlay;
    		break;
    	case TYPE_LineinMode:
    		result = "lineinMode=" + lineinMode;
    		break;
    	case TYPE_Upgrade:
    		result = "upgrade=" + upgrade;
    		break;
    	case TYPE_UsbInsert:
    		result = "usbinsert=" + usbinsert;
    		break;
    	case TYPE_UsbPop:
    		result = "usbpop=" + usbpop;
    		break;
    	default:
    		
    		break;
    	}
    	
    	return result;
    }

	/**
	 * Always true; any notification that has been parsed counts as usable.
	 */
	public boolean isValid(){
		return true;
	}
}
