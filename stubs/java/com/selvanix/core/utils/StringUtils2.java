// Stand-in for the online music service SDK's string helper (not obtainable): written from its
// callers in this project (ApiService reads the service's error messages with it).
package com.selvanix.core.utils;

public class StringUtils2 {
	/**
	 * 是否全是 ASCII 字符（不含中文等）；null 或空串返回 false
	 */
	public static boolean isAllEnglish(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0x7f) {
				return false;
			}
		}
		return true;
	}
}
