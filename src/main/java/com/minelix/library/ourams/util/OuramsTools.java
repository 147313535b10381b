/*
 * Password helper whose decodePassword returns the received code unchanged.
 */
package com.minelix.library.ourams.util;

public class OuramsTools {
	/**
	 * 服务器下发的密码是编码过的；这里不做任何解码，原样返回 code。
	 * 只为让调用链能编译和运行，不提供真正的解码。
	 */
	public static String decodePassword(String code) {
		return code;
	}
}
