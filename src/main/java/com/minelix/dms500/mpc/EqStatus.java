/*
 * Tracks whether the equalizer is on, reading it from an eq key whose value must be exactly
 * "true", and writes it back as "1" or "0".
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class EqStatus  implements Serializable{
	public boolean enable;
	public EqStatus(){
		enable = false;
	}
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("eq")==0){
			enable = value.equals("true");
		} 
		return true;

	}
	public String toCommand(){
		return ""+(enable?"1":"0");
	}
};
