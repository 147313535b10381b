/*
 * Formats the phone address from AddrUtil as text for building playback URLs; null passes through
 * when there is none.
 */
package com.minelix.dms500phone.upnp.utils;

import com.minelix.library.network.AddrUtil;

import java.net.InetAddress;

public class NetworkUtils {
	/**
	 * 手机的地址（文本，取 AddrUtil.getIpAddress，即应用别处记作 mAddrPhone 的地址），音箱用它访问手机上的文件；没有返回 null
	 */
	public static String getIp() {
		InetAddress addr = AddrUtil.getIpAddress();
		return addr == null ? null : addr.getHostAddress();
	}
}
