/*
 * Collects several pictures from one reply. A Type key starts a new Cover, and every other key,
 * including Data with its stream, goes to the newest Cover. The first failure from a Cover is
 * returned to the caller.
 */
package com.minelix.dms500.mpc;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CoverList  implements Serializable{
	private static final String TAG="CoverList";
	public ArrayList<Cover> mList= new ArrayList<Cover>();

	
	public CoverList(){

	}
	public boolean parse(String key, String value, InputStream in) {
		if(key==null||key.isEmpty())
			return false;
		if(key.compareTo("Type")==0){
			Cover cover = new Cover();
			if(!cover.parse(key, value, in)){
				return false;
			}
			mList.add(cover);
		} else{
			// Keys that arrive before any Type go to a placeholder Cover, so they are not dropped.
			if(mList.size()==0)
				mList.add(new Cover());
			return mList.get(mList.size()-1).parse(key, value, in);
		}
		return true;
	}
};
