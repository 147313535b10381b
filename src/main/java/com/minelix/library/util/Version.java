/*
 * Holds a version of up to three numeric parts, parses it from dotted text and orders two versions
 * by comparing their parts in sequence.
 */
package com.minelix.library.util;

public class Version {
	public int mVersionH;
	public int mVersionM;
	public int mVersionL;
	public Version(int h){
		mVersionH = h;
	}
	public Version(int h, int m){
		mVersionH = h;
		mVersionM = m;
	}
	public Version(int h, int m, int l){
		mVersionH = h;
		mVersionM = m;
		mVersionL = l;
	}
	public Version(String str){
		fromString(str);
	}
	public int fromString(String str){
		try {
			int end = str.indexOf(".");
			if(end != -1){
				mVersionH = Integer.parseInt(str.substring(0, end));
				int end2 = str.indexOf(".", end+1);
				if(end2 != -1){
					mVersionM = Integer.parseInt(str.substring(end+1, end2));
					mVersionL = Integer.parseInt(str.substring(end2+1, str.length()));
				}
				else{
					mVersionM = Integer.parseInt(str.substring(end+1, str.length()));
					mVersionL = 0;
				}
			}
			else{
				mVersionH = Integer.parseInt(str);
				mVersionM = 0;
				mVersionL = 0;
			}
		} catch (Exception e) {
			mVersionH = 0;
			mVersionM = 0;
			mVersionL = 0;
			return 1;
		}
		return 0;
	}
	/**返回值 -1表示小于 0表示相等  1表示大于*/
	public int compareTo(Version version){
		if(this.mVersionH > version.mVersionH)
			return 1;
		else if(this.mVersionH < version.mVersionH)
			return -1;
		
		if(this.mVersionM > version.mVersionM)
			return 1;
		else if(this.mVersionM < version.mVersionM)
			return -1;
		
		if(this.mVersionL > version.mVersionL)
			return 1;
		else if(this.mVersionL < version.mVersionL)
			return -1;
		else
			return 0;
	}
}
