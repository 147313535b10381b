package com.minelix.dms500phone.upnp.utils;

import com.minelix.dms500phone.upnp.Md5Config;
import com.minelix.library.text.Str;

import java.security.MessageDigest;

/**
 * 手机文件的播放网址用路径前缀的 MD5 作文件名（http://ip:port/&lt;md5&gt;&lt;.ext&gt;）。
 * MD5 不可逆，所以 string2MD5 把 md5 -> 原文记进 Md5Config（AppContext 的 MD5 缓存），
 * convertMD5 再按 md5 查回原文。
 */
public class MD5Util {
	private static Md5Config mMd5Config;

	/**
	 * AppContext 创建 MD5 缓存后交给这里
	 */
	public static void setMd5Config(Md5Config md5Config) {
		mMd5Config = md5Config;
	}

	/**
	 * 字符串 UTF-8 编码的 MD5（32 位小写十六进制），并记下 md5 -> 原文。null 返回 null。
	 */
	public static String string2MD5(String str) {
		if (str == null) {
			return null;
		}
		String md5;
		try {
			md5 = Str.bytesToHexString(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))).toLowerCase();
		} catch (Exception e) {
			return null;
		}
		Md5Config config = mMd5Config;
		if (config != null && !str.equals(config.getValue(md5, null))) {
			config.setValue(md5, str);
		}
		return md5;
	}

	/**
	 * 由 string2MD5 得到的 md5 查回原文；没有记录返回 null
	 */
	public static String convertMD5(String md5) {
		Md5Config config = mMd5Config;
		if (md5 == null || config == null) {
			return null;
		}
		return config.getValue(md5.toLowerCase(), null);
	}
}
