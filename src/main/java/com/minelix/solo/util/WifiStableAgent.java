/*
 * Keeps the device on a named Wi-Fi network by driving a WifiConnectHelper. On the first call,
 * start builds the helper with the stored name and a listener, then begins checking. Failures,
 * retry timeouts and mismatches reconnect through connectToHotpot with the stored name and
 * password, whose result restarts the check. A match schedules a further check. Subclasses supply
 * isValid, which the helper reads through the listener.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

public abstract class WifiStableAgent {
	private static final String TAG = "WifiStableAgent";
	Handler mHandler;
	Context mContext;
	WifiManager mWifiManager;
	WifiConnectHelper mWifiConnectHelper;
	String wifiName;
	String wifiPassword;
	public String getWifiName() {
		return wifiName;
	}
	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}
	public String getWifiPassword() {
		return wifiPassword;
	}
	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}
	public WifiStableAgent(Context context) {
		// Main-looper handler handed to the helper, which posts its callbacks on it.
		mHandler = new Handler(Looper.getMainLooper());
		mContext = context;
		mWifiManager = (WifiManager) mContext
	            .getSystemService(Context.WIFI_SERVICE);
	}
	
	public void start() {
		// The helper is built once, so the name set before the first start is the one it keeps;
		// later starts only restart checking.
		if (mWifiConnectHelper == null) {
			mWifiConnectHelper = new WifiConnectHelper(mContext, mHandler);
			mWifiConnectHelper.setTargetWifiName(wifiName);
			mWifiConnectHelper.setOnConnectListener(new WifiConnectHelper.OnConnectListener() {

				@Override
				public boolean isValid() {
					return WifiStableAgent.this.isValid();
				}

				@Override
				public void onRetryTimeout() {
					connectToHotpot(wifiName, wifiPassword);
					
				}

				@Override
				public void onFailed() {
					connectToHotpot(wifiName, wifiPassword);
					
				}

				@Override
				public void onConnectMatch() {
					// On a match, another check is scheduled via the overload taking 1000, so
					// monitoring keeps running.
					mWifiConnectHelper.startConnectCheck(1000);
					
				}

				@Override
				public void onConnectMismatch() {
					connectToHotpot(wifiName, wifiPassword);
					
				}

				@Override
				public void onShowStatus(int text, String ssid) {
					
				}

				@Override
				public boolean onCheckingOk() {
					// Every check result is accepted.
					return true;
				}
			});
		}
		mWifiConnectHelper.startConnectCheck();
	}
	
	protected abstract boolean isValid();

	/**
	 * Reconnects with the given credentials. Whatever the result, onConnectResult restarts the
	 * connection check; the return value is tryConnect's immediate answer.
	 */
	public boolean connectToHotpot(String macSSid, String macPwd) {
        ConnectToWifiAgent connectToWifiAgent = new ConnectToWifiAgent(mWifiManager, macSSid, macPwd) {
			
			@Override
			protected void onConnectResult(boolean ret) {
				mWifiConnectHelper.startConnectCheck();
			}
		};
		return connectToWifiAgent.tryConnect();
	}
	
	/**
	 * Does nothing until start has created the helper.
	 */
	public void resume(){
		if (mWifiConnectHelper != null) {
			mWifiConnectHelper.setPause(false);
		}
	}
	
	/**
	 * Does nothing until start has created the helper.
	 */
	public void pause(){
		if (mWifiConnectHelper != null) {
			mWifiConnectHelper.setPause(true);
		}
	}
}
