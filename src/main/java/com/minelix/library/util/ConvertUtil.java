/*
 * Parses strings into boolean, int, long and float, returning a default instead of throwing: -1
 * for int and long, 0 for float and false for boolean.
 */
package com.minelix.library.util;

public class ConvertUtil{
	public static boolean toBoolean(String v) {
		if(v == null || v.isEmpty()){
			return false;
		}

		// "1" counts as true; anything else goes to Boolean.parseBoolean, which accepts "true" in
		// any case, so "0" or "yes" give false.
		if(v.compareTo("1") == 0){
			return true;
		}
		
		return Boolean.parseBoolean(v);
	}

	public static int toInt(String v, int def) {
		int ret = def;
		try{
			ret = Integer.valueOf(v);
		} catch(Exception ex){
			ret = def;
		}
		
		return ret;
	}
	public static int toInt(String v) {
		return toInt(v, -1);
	}
	public static long toLong(String v, long def) {
		long ret = def;
		try{
			ret = Long.valueOf(v);
		} catch(Exception ex){
			ret = def;
		}
		
		return ret;
	}
	public static long toLong(String v) {
		return toLong(v, -1);
	}
	public static float toFloat(String v, float def) {
		float ret = def;
		try{
			ret = Float.valueOf(v);
		} catch(Exception ex){
			ret = def;
		}
		
		return ret;
	}
	public static float toFloat(String v) {
		return toFloat(v, 0);
	}

}
