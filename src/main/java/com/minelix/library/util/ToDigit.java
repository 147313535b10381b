/*
 * Parses strings into boolean, int, long and float, falling back to a default on null, empty or
 * unparsable input. The one-argument forms use false, -1, -1 and 0.
 */
package com.minelix.library.util;

public class ToDigit{
	public static boolean toBoolean(String v, boolean def) {
		if (v == null || v.isEmpty()){
			return def;
		}

		// "1" is true; other text goes to Boolean.parseBoolean, so only "true" in any case gives
		// true.
		if (v.compareTo("1") == 0){
			return true;
		}

		return Boolean.parseBoolean(v);
	}

	public static boolean toBoolean(String v) {
		return toBoolean(v, false);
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
