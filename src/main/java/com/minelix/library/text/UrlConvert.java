/*
 * Percent-encodes a whole URL in one pass. Letters, digits and URL punctuation are kept; every
 * other char is written as its UTF-8 bytes in uppercase %XX form.
 */
package com.minelix.library.text;

import java.io.UnsupportedEncodingException;

public class UrlConvert {
	// 网址中保留原样的字符（同 encodeURI）：字母数字和 ;,/?:@&=+$-_.!~*'()#
	private static final String KEEP = ";,/?:@&=+$-_.!~*'()#";

	/**
	 * 把整个网址中的空格、中文等字符按 UTF-8 转成 %XX，网址本身的分隔符保留，
	 * 如 "http://a/b c.mp3" 得 "http://a/b%20c.mp3"。null 返回 null。
	 */
	public static String encode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEEP.indexOf(c) != -1) {
				sb.append(c);
				continue;
			}
			// 代理对作为一个字符编码
			int end = (Character.isHighSurrogate(c) && i + 1 < url.length()) ? i + 2 : i + 1;
			try {
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// Masking with 0xf after the shift handles negative bytes correctly, so 中
					// becomes %E4%B8%AD.
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			} catch (UnsupportedEncodingException e) {
				sb.append(url, i, end);
			}
			// Skips any char consumed as part of a pair; the loop's i++ then moves past it.
			i = end - 1;
		}
		return sb.toString();
	}
}
