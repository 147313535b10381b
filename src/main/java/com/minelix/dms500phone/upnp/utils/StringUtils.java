/*
 * Both helpers wrap Str. getSuffixName puts the dot back, so the prefix plus the suffix rebuilds
 * the path given to them.
 */
package com.minelix.dms500phone.upnp.utils;

import com.minelix.library.text.Str;

/**
 * 路径的前缀（去掉扩展名）和后缀（带点的扩展名），本地文件的播放网址由它们组成
 */
public class StringUtils {
	/**
	 * 去掉最后一个 "." 及其后的部分；没有 "." 返回 null
	 */
	public static String getPrefixPath(String path) {
		return Str.getPrefix(path);
	}

	/**
	 * 同上，但从 start 处开始截取（如 1 跳过网址路径开头的 "/"）
	 */
	public static String getPrefixPath(int start, String path) {
		return Str.getPrefix(start, path);
	}

	/**
	 * 带点的扩展名，如 ".mp3"；没有扩展名返回 ""
	 */
	public static String getSuffixName(String path) {
		String postfix = Str.getPostfix(path);
		// Str.getPostfix returning null becomes "", so string concatenation never inserts "null".
		return postfix == null ? "" : "." + postfix;
	}
}
