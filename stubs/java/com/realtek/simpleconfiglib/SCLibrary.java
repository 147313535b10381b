/*
 * Stand-in for the vendor's Wi-Fi "simple config" provisioning library (com.realtek.simpleconfiglib,
 * a jar with native code), written from this project's caller (solo.wifisimpleconfig.WifiSimpleConfig).
 * Instead of coding the network's name and password into Wi-Fi frames it carries them to the
 * device stand-in in one UDP datagram, sent again every ProfileSendTimeIntervalMs until
 * rtk_sc_stop() or until TotalConfigTimeMs has passed (then TreadMsgHandler gets what == -1):
 *   ssid=<ssid>:psk=<password>:phone=<phone address>:
 * values URL-encoded (UTF-8), to UDP port 8899 of the address in system property netns.device
 * (without it, of the address given to rtk_sc_start).
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;

public class SCLibrary {
	private static final String TAG = "SCLibrary";
	public static final int DEVICE_PORT = 8899;

	public static int TotalConfigTimeMs = 120 * 1000;
	public static int OldModeConfigTimeMs = 0;
	public static int ProfileSendRounds = 1;
	public static int ProfileSendTimeIntervalMs = 1000;
	public static int PacketSendTimeIntervalMs = 0;
	public static int EachPacketSendCounts = 1;

	public Handler TreadMsgHandler;

	private WifiManager mWifiManager;
	private String mPin;
	private String mSsid;
	private String mPassword;
	private String mBssid;
	private boolean mPacketType;
	private volatile Thread mSender;

	public void rtk_sc_init() {
		rtk_sc_reset();
	}

	public void WifiInit(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** 手机当前 Wi-Fi 的 IPv4 地址（int，小端），没有则为 0 */
	public int WifiGetIpInt() {
		if (mWifiManager == null || mWifiManager.getConnectionInfo() == null) {
			return 0;
		}
		return mWifiManager.getConnectionInfo().getIpAddress();
	}

	public void rtk_sc_reset() {
		rtk_sc_stop();
		mPin = mSsid = mPassword = mBssid = null;
	}

	public void rtk_sc_set_pin(String pin) {
		mPin = pin;
	}

	public void rtk_sc_set_ssid(String ssid) {
		mSsid = ssid;
	}

	public void rtk_sc_set_password(String password) {
		mPassword = password;
	}

	public void rtk_sc_set_bssid(String bssid) {
		mBssid = bssid;
	}

	public void rtk_sc_set_packet_type(boolean type) {
		mPacketType = type;
	}

	public void rtk_sc_start(String custom, final String address) {
		rtk_sc_stop();
		final String ssid = mSsid;
		final String psk = mPassword;
		Thread sender = new Thread("SCLibrary") {
			@Override
			public void run() {
				send(this, ssid, psk, address);
			}
		};
		mSender = sender;
		sender.start();
	}

	public void rtk_sc_stop() {
		Thread sender = mSender;
		mSender = null;
		if (sender != null) {
			sender.interrupt();
		}
	}

	public void rtk_sc_exit() {
		rtk_sc_stop();
		TreadMsgHandler = null;
	}

	private void send(Thread self, String ssid, String psk, String address) {
		long end = System.currentTimeMillis() + TotalConfigTimeMs;
		DatagramSocket socket = null;
		try {
			String host = System.getProperty("netns.device", address);
			InetAddress target = InetAddress.getByName(host);
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.connect(target, DEVICE_PORT);
			InetAddress local = socket.getLocalAddress();
			String phone = local.isAnyLocalAddress() ? ipString(WifiGetIpInt()) : local.getHostAddress();
			byte[] data = ("ssid=" + enc(ssid) + ":psk=" + enc(psk) + ":phone=" + enc(phone) + ":")
					.getBytes("UTF-8");
			while (mSender == self && System.currentTimeMillis() < end) {
				for (int i = 0; i < Math.max(1, EachPacketSendCounts); i++) {
					socket.send(new DatagramPacket(data, data.length));
				}
				Thread.sleep(Math.max(100, ProfileSendTimeIntervalMs));
			}
		} catch (InterruptedException e) {
			return;
		} catch (Exception e) {
			Log.w(TAG, "send failed: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		Handler handler = TreadMsgHandler;
		if (mSender == self && handler != null) {
			// 配置时间到
			handler.sendEmptyMessage(-1);
		}
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static String ipString(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
