/*
 * Hashing and file-name helpers for covers, delegating hex conversion and extension parsing to
 * Str.
 */
package com.minelix.dms500.cover;

import com.minelix.library.text.Str;

import java.security.MessageDigest;

public class StringsUtils {
	/**
	 * 字符串 UTF-8 编码的 MD5（32 位小写十六进制），用作封面文件名
	 */
	public static String getHashFromString(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null string is hashed as empty text rather than throwing.
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			return Str.bytesToHexString(digest).toLowerCase();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, String.hashCode in decimal is used as the name
			// instead, with 0 for null.
			return String.valueOf(str == null ? 0 : str.hashCode());
		}
	}

	/**
	 * 最后一个 "." 之后的扩展名，转为小写；没有扩展名返回 ""
	 */
	public static String getExtension(String name) {
		String postfix = Str.getPostfix(name);
		return postfix == null ? "" : postfix.toLowerCase();
	}

	/**
	 * 按 Str.isEqual 比较：null 与 "" 相等
	 */
	public static boolean equals(String a, String b) {
		return Str.isEqual(a, b);
	}
}
