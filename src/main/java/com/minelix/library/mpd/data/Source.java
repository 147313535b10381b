/*
 * Records a playback input and a rate, parsed from source and rate lines. The nested enum turns
 * names into sources, falling back to none, and maps each source to a display label.
 */
package com.minelix.library.mpd.data;

import java.io.Serializable;

public class Source implements Serializable {
	public enum SOURCE { 
		none,
		optical,
		coaxial1,
		coaxial2,
		aesebu,
		bluetooth,
		xmos,
		usb_source,
		usb1,
		usb2,
		usb3,
		sd_source,
		sd,
		internet_source,
		internet_spotify,
		network_source,
		network_smb,
		network_upnp,
		phoneshare,
		upnp_render,
		airplay,
		linein;

		/**
		 * Needs the exact constant name, case included. An unknown name or null makes valueOf
		 * throw, and the result is none.
		 */
		public static SOURCE tocmd(String cmd){
			SOURCE ret = none;
			try {
				ret = SOURCE.valueOf(cmd);
			} catch (Exception e) {
				ret = none;
			}
			return ret;
		}

		/**
		 * Several sources share one label. upnp_render, airplay, linein and none fall through to
		 * the default.
		 */
		public static String toName(SOURCE mode){
			switch(mode){
				case optical:
					return "Optical";
				case coaxial1:
					return "Coaxial1";
				case coaxial2:
					return "Coaxial2";
				case aesebu:
					return "AES/EBU";
				case bluetooth:
					return "Bluetooth";
				case xmos:
					return "XMOS";
				case usb_source:
				case usb1:
				case usb2:
				case usb3:
				case sd:
				case sd_source:
					return "USB/SD";
				case internet_source:
				case internet_spotify:
					return "Internet";
				case network_source:
				case network_smb:
				case network_upnp:
					return "Network";
				case phoneshare:
					return "PhoneShare";
				default:
					return "NONE";
			}
		}
	}

	public SOURCE source = SOURCE.none;
	public String rate = "";
	public String uri;

	/**
	 * Unlike the other parsers here, it returns false for any prefix it does not recognize.
	 */
	public boolean parse(String prefix, String value){
		boolean ret = false;
		if(prefix == null || prefix.isEmpty())
			return false;

		if (prefix.compareTo("source") == 0) {
			source = SOURCE.tocmd(value);
			// A value that is not a constant name is matched by its scheme prefix, and uri is kept
			// only in those cases. A value that matches no prefix leaves source as none.
			if(source == SOURCE.none){
				if(value.startsWith("smb")){
					source = SOURCE.network_smb;
					uri = value;
				}else if(value.startsWith("upnp")){
					source = SOURCE.network_upnp;
					uri = value;
				}else if(value.startsWith("phone://")){
					source = SOURCE.phoneshare;
					uri = value;
				}
			}
			ret= true;
		} else if (prefix.compareTo("rate") == 0) {
			rate = value;
			ret= true;
		}

		return ret;
	}

}
