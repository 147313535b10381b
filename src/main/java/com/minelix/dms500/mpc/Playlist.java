/*
 * Holds one stored playlist's name and last-modified text, each set from its matching key; other
 * keys are rejected with false.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Playlist implements Serializable {
	public String playlist=null;
	public String modeifiedtime = null;
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("playlist")==0){
			playlist=value;
		} else if(key.compareTo("Last-Modified")==0){
			modeifiedtime = value;
		} else{
			return false;
		}
		return true;
	}
};
