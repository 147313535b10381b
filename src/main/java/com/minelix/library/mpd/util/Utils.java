/*
 * Static converters for reply value strings that return a fallback instead of throwing: when
 * parsing fails, null input included, toInt and toLong give -1 and toFloat gives 0.
 */
package com.minelix.library.mpd.util;

public class Utils {
	// 字符串转布尔的工具方法
	public static boolean toBoolean(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		// "1" counts as true; anything else goes through Boolean.parseBoolean, so "TRUE" is true
		// while "0" or "yes" is false.
		return (str.compareTo("1") == 0) ? true : Boolean.parseBoolean(str);
	}

	public static int toInt(String str, int defaultInt) {
		try {
			return Integer.valueOf(str);
		} catch (Exception e) {
		}
		return defaultInt;
	}

	public static int toInt(String str) {
		return toInt(str, -1);
	}

	public static long toLong(String str, long defaultLong) {
		try {
			return Long.valueOf(str);
		} catch (Exception e) {
		}
		return defaultLong;
	}

	public static long toLong(String str) {
		return toLong(str, -1);
	}
	public static float toFloat(String str, float defaultFloat) {
		try {
			return Float.valueOf(str);
		} catch (Exception e) {
		}
		return defaultFloat;
	}

	public static float toFloat(String str) {
		return toFloat(str, 0f);
	}
}
