package com.minelix.dms500phone.upnp.utils;

import com.minelix.library.basis.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {
	private static final String TAG = "NetworkUtils";

	/**
	 * 本机第一个已启用接口上的非回环 IPv4 地址（文本），音箱用它访问手机上的文件；没有返回 null
	 */
	public static String getIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (!intf.isUp() || intf.isLoopback()) {
					continue;
				}
				for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot get ip: " + e);
		}
		return null;
	}
}
