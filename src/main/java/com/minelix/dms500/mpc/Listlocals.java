/*
 * Records which local storage slots are present, with one 0/1 flag per slot, set from repeated
 * local keys.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Listlocals implements Serializable {
	public int usb1 ,usb2,usb3,sd; 
	public Listlocals(){
		usb1 = 0;
		usb2 = 0;
		usb3 = 0;
		sd = 0;
	}
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		// Flags only ever go from 0 to 1, and unknown slot names are ignored; a fresh object is
		// needed to clear them.
		if(key.compareTo("local")==0){
			if(value.compareTo("usb1")==0){
				usb1 = 1;
			} else if(value.compareTo("usb2")==0){
				usb2 = 1;
			} else if(value.compareTo("usb3")==0){
				usb3 = 1;
			} else if(value.compareTo("sd")==0){
				sd = 1;
			}
		}
		return true;
	}
}
