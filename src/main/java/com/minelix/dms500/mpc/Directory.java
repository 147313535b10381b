/*
 * Holds one directory entry from a listing: its full path, its last path segment and its
 * modification-time text.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Directory implements Serializable {
	public String directory=null;
	public String directoryName;
	String modeifiedtime = null;
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("directory")==0){
			directory = value;
			// Keeps the text after the last slash, so "usb1/Music/Jazz" gives "Jazz"; a path with
			// no slash is kept whole because lastIndexOf returns -1.
			directoryName=directory.substring(directory.lastIndexOf("/")+1);
		} else if(key.compareTo("Last-Modified")==0){
			modeifiedtime = value;
		}else{
			return false;
		}
		return true;
	}
};
