/*
 * Holds one network neighbor entry, with its URI, display name and icon URL, and classifies the
 * URI by its prefix.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Neighbor  implements Serializable{
	public enum NeighborType{
		NONE,SMB,UPNP
	}
	public String neighbor;
	public String neighborname;
	public String icon_url;
	public NeighborType neighboxtype;
	public Neighbor(){
		neighbor=null;
		neighborname=null;
		icon_url = null;
		neighboxtype = NeighborType.NONE;
	}
	public boolean parse(String key, String value) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("neighbor")==0){
			neighbor=value;
			if(value.startsWith("smb"))
				neighboxtype=NeighborType.SMB;
			else if(value.startsWith("upnp"))
				neighboxtype=NeighborType.UPNP;
		}else if(key.compareTo("name")==0){
			neighborname=value;
		} else if(key.compareTo("icon_url")==0){
			icon_url = value;
		} else{
			// Unknown keys return false, so the caller can tell them apart from handled ones.
			return false;
		}
		return true;
	}

};
