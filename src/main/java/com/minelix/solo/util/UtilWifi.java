/*
 * Controls the device's Wi-Fi client and hotspot through a lazily created singleton: it joins a
 * named network, reads connection details, and switches the hotspot through reflection. A call to
 * connectWifiHost first runs stopConnectWifiHost to drop any earlier attempt, then turns Wi-Fi on
 * with checkOpenWifiOrAp. It then finds or builds a saved configuration with setWifiParams and
 * getWifiConfiguration, saves it and enables it. Finally it hands the rest to a WifiConnectHelper,
 * whose callbacks post MSG_* codes to the caller's Handler. mIsConnecting and mWifiUtilHandlerRef
 * are shared by that attempt and are reset by stopConnectWifiHost.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.List;

public class UtilWifi {

	/**
	 * Bit flags that can be ORed together. checkOpenWifiOrAp tests the Wi-Fi bits first, so a
	 * value carrying both a Wi-Fi bit and an AP bit only turns the Wi-Fi client on.
	 */
	public static final int FLAG_ShortScanWifi = 1;
	public static final int FLAG_ShortScanAp = 1 << 1;
	public static final int FLAG_LongScanWifi = 1 << 2;
	public static final int FLAG_LongScanAp = 1 << 3;
	public static final int FLAG_DirectConnectToDevice = 1 << 4;

	public static final String TAG = "WifiUtil";

	/**
	 * Handler message codes are offset by MSG_BASE; for example MSG_CONNECT_WIFIHOST_SUCCESS is 5
	 * + 100 = 105.
	 */
	private static final int MSG_BASE = 100;
	public static final int MSG_SET_LOCAL_WIFI_SUCCESS = 1 + MSG_BASE;
	public static final int MSG_SET_LOCAL_WIFI_ERROR = 2 + MSG_BASE;

	public static final int MSG_CONNECTING_WIFIHOST = 4 + MSG_BASE;
	public static final int MSG_CONNECT_WIFHHOST_FAIL = 6 + MSG_BASE;
	public static final int MSG_CONNECT_WIFIHOST_SUCCESS = 5 + MSG_BASE;
	public static final int MSG_CONNECT_WIFIHOST_TIMEOUT = 7 + MSG_BASE;
	public static final int MSG_COMMECT_WIFIHOST_MISMATCH_NAME = 3 + MSG_BASE;

	private static UtilWifi mInstance;
	/**
	 * These are the codes that stopConnectWifiHost removes from the stored handler's queue;
	 * MSG_COMMECT_WIFIHOST_MISMATCH_NAME is not in the list.
	 */
	private static int[] ARRAY_HANDLER_MSG = { MSG_SET_LOCAL_WIFI_SUCCESS,
			MSG_SET_LOCAL_WIFI_ERROR,
			MSG_CONNECTING_WIFIHOST, MSG_CONNECT_WIFHHOST_FAIL,
			MSG_CONNECT_WIFIHOST_SUCCESS, MSG_CONNECT_WIFIHOST_TIMEOUT, };

	private WifiConnectHelper mWifiConnectHelper = null;
	private Handler mWifiUtilHandlerRef = null;
	/**
	 * Read by the helper through onCheckingOk to decide whether to keep checking; each terminal
	 * callback sets it back to false.
	 */
	private boolean mIsConnecting = false;

	private AppContext mAppContext = null;

	/**
	 * Created on the first call, which also attaches the AppContext instance that
	 * checkOpenWifiOrAp and onConnectMatch write to.
	 */
	public static UtilWifi getInstance() {
		if (mInstance == null) {
			mInstance = new UtilWifi();
			mInstance.mAppContext = AppContext.getInstance();
		}
		return mInstance;
	}

	protected UtilWifi() {

	}

	/**
	 * 判断当前连接的WiFi的SSID是否与给定的SSID相同
	 * 
	 * @param context
	 * @param input_ssid
	 * @return
	 */
	public boolean isHasConnected(Context context, String input_ssid) {
		// Null or empty input gives false; otherwise compares against the unquoted SSID from
		// getConnectWifiSsid, which is "" when Wi-Fi is not connected.
		boolean bResult = false;

		if (input_ssid != null && !input_ssid.isEmpty()) {
			String real_ssid = getConnectWifiSsid(context);

			if (input_ssid.equals(real_ssid)) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * Returns true when the network is already joined or a join has been started; the final
	 * outcome arrives later as handler messages. Returns false for a null context or handler, an
	 * empty SSID, a missing WifiManager, or a failure to save or enable the network; the last two
	 * cases also post MSG_SET_LOCAL_WIFI_ERROR.
	 */
	public boolean connectWifiHost(Context context, final Handler handler,
			final String _ssid, String password) {
		int wifiId = -1;

		if (context == null || handler == null || _ssid.isEmpty()) {
			return false;
		}

		// Cancels any earlier attempt first, so its helper and its queued messages cannot reach
		// this new handler.
		stopConnectWifiHost();

		/*
		 * 连接 或者 切换WiFi时，先关闭 WiFi热点
		 */
		checkOpenWifiOrAp(context, FLAG_LongScanWifi);

		// The early return comes before the handler is stored, so mIsConnecting stays false and no
		// helper is created.
		if (isHasConnected(context, _ssid)) {
			handler.sendEmptyMessage(MSG_CONNECT_WIFIHOST_SUCCESS);
			return true;
		}

		mWifiUtilHandlerRef = handler;
		mIsConnecting = true;

		WifiConfiguration wifiConfiguration = null;

		final WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}

		// Gets the saved entry for this SSID, or a new one with networkId -1.
		wifiConfiguration = setWifiParams(wifiManager, _ssid, password);

		wifiId = wifiConfiguration.networkId;

		try {
			// The configuration is written back only for a new network, or on SDK levels below
			// Android 6.0. On 6.0 and later, an already saved network's id is used unchanged.
			if (wifiId == -1
					|| AppContext.getSdkVersionNumber() < AppContext
							.getAndroid6_0_SdkVersionNumber()) {
				// Raises the priority above all other saved networks: if the highest is 5 and this
				// entry has 3, it becomes 6; if it already has 5, it stays 5.
				int priority = NetworkTools.getHighestPriority(wifiManager
						.getConfiguredNetworks());
				if (wifiConfiguration.priority != priority) {
					wifiConfiguration.priority = priority + 1;
				}

				if (wifiConfiguration.networkId == -1) {
					wifiId = wifiManager.addNetwork(wifiConfiguration);
				} else {
					wifiId = wifiManager.updateNetwork(wifiConfiguration);
					// If updateNetwork fails, the existing id is still used, so the old saved
					// entry gets enabled.
					if (wifiId == -1) {
						wifiId = wifiConfiguration.networkId;
					}
				}
			}
		} catch (Exception ex) {
			// Any framework exception while saving is reported as a local setup error.
			handler.sendEmptyMessage(MSG_SET_LOCAL_WIFI_ERROR);
			return false;
		}

		if (wifiId == -1) {
			handler.sendEmptyMessage(MSG_SET_LOCAL_WIFI_ERROR);
			return false;
		}

		wifiManager.disconnect();

		// Passing true to enableNetwork makes the other configured networks disabled, so the
		// device targets this one.
		boolean result = wifiManager.enableNetwork(wifiId, true);

		int r = (int) (Math.random() * 1000);
		if (r % 2 == 0) {
			Log.d(TAG, "reconnect this time");
			result = result & wifiManager.reconnect();
		} else {
			Log.d(TAG, "not reconnect this time");
		}

		System.out.println("connect success? " + result);

		if (result) {

			// This success only means the configuration was applied; whether the link comes up is
			// reported later by the helper's callbacks.
			handler.sendEmptyMessage(MSG_SET_LOCAL_WIFI_SUCCESS);

			if (result) {

				// stopConnectWifiHost always nulls the helper, so a new helper is built for every
				// attempt, bound to the handler stored above.
				if (mWifiConnectHelper == null) {
					mWifiConnectHelper = new WifiConnectHelper(context,
							mWifiUtilHandlerRef);

					mWifiConnectHelper
							.setOnConnectListener(new WifiConnectHelper.OnConnectListener() {

								@Override
								public boolean isValid() {
									return (isContextDestroyed() == false);
								}

								@Override
								public void onFailed() {
									handler.sendEmptyMessage(MSG_CONNECT_WIFHHOST_FAIL);
									mIsConnecting = false;
								}

								@Override
								public void onShowStatus(int dotSize,
										String desc) {
									// Turns the progress dot count into text and posts it in obj
									// with MSG_CONNECTING_WIFIHOST.
									String dotString = TextUtils.getDotString(dotSize);
									Message message = handler.obtainMessage();
									message.obj = dotString;
									message.what = MSG_CONNECTING_WIFIHOST;
									handler.sendMessage(message);
								}

								@Override
								public void onConnectMatch() {
									Log.i(TAG, "wifi name match");
									// Marks the connection as not yet stable before reporting
									// success.
									mAppContext.mIsConnectionStable = false;
									handler.sendEmptyMessage(MSG_CONNECT_WIFIHOST_SUCCESS);
									mIsConnecting = false;
								}

								@Override
								public void onConnectMismatch() {
									Log.i(TAG,
											"wifi name unmatch="
													+ wifiManager
															.getConnectionInfo()
															.getSSID());
									handler.sendEmptyMessage(MSG_COMMECT_WIFIHOST_MISMATCH_NAME);
									mIsConnecting = false;
								}

								@Override
								public boolean onCheckingOk() {
									return mIsConnecting;
								}

								@Override
								public void onRetryTimeout() {
									handler.sendEmptyMessage(MSG_CONNECT_WIFIHOST_TIMEOUT);
									mIsConnecting = false;
								}
							});

				}

				// The target name must be set before startConnectCheck so the helper can compare
				// it against the joined SSID.
				mWifiConnectHelper.setTargetWifiName(_ssid);

				mWifiConnectHelper.startConnectCheck();
			}

		} else {
			handler.sendEmptyMessage(MSG_SET_LOCAL_WIFI_ERROR);
			return false;
		}

		return true;
	}

	/**
	 * Saved SSIDs are stored wrapped in double quotes, so the lookup compares against the quoted
	 * form. It returns the first match, or null.
	 */
	public WifiConfiguration IsExsits(Context context, String SSID) {
		WifiManager localwifiManager = getWifiManager(context);

		List<WifiConfiguration> existingConfigs = localwifiManager
				.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}

		for (WifiConfiguration existingConfig : existingConfigs) {

			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}

		}
		return null;
	}

	/**
	 * Safe to call repeatedly: it stops the flag and the helper, removes the listed pending codes,
	 * and forgets the handler.
	 */
	public void stopConnectWifiHost() {
		mIsConnecting = false;

		if (mWifiConnectHelper != null) {
			mWifiConnectHelper.clear();
			mWifiConnectHelper = null;
		}

		if (mWifiUtilHandlerRef != null) {
			for (int msg : ARRAY_HANDLER_MSG) {
				mWifiUtilHandlerRef.removeMessages(msg);
			}

			mWifiUtilHandlerRef = null;
		}
	}

	/**
	 * Returns null for a null context; callers check for this.
	 */
	public static WifiManager getWifiManager(Context context) {
		if (context == null) {
			return null;
		}
		WifiManager ret = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return ret;
	}

	/**
	 * Turns Wi-Fi off and then back on.
	 */
	public void resetWifi(Context context) {
		WifiManager localWifiManager = getWifiManager(context);
		if (localWifiManager == null) {
			return;
		}
		localWifiManager.setWifiEnabled(false);
		localWifiManager.setWifiEnabled(true);
	}

	/**
	 * wifi ap 是否在开启状态
	 * 
	 * @param context
	 * @return
	 */
	public boolean isWifiApEnabled(Context context) {
		// Calls the isWifiApEnabled method of WifiManager by reflection; any failure, such as the
		// method being absent or access being denied, yields false.
		boolean bApStatus = false;

		WifiManager wifiManager = getWifiManager(context);

		if (wifiManager == null) {
			return false;
		}

		try {
			Method method1 = wifiManager.getClass().getMethod("isWifiApEnabled");

			bApStatus = ((Boolean) method1.invoke(wifiManager)).booleanValue();
		} catch (Exception localException) {
			return false;
		}
		return bApStatus;

	}

	/**
	 * 设置ap状态
	 * 
	 * @param context
	 * @param enabled
	 * @return
	 */
	public boolean setWifiAp(Context context, boolean enabled) {
		// Turning the hotspot on first turns the Wi-Fi client off. The hotspot settings come from
		// getSavedWifiApConfiguration, and a reflection failure returns false.
		WifiManager wifiManager = getWifiManager(context);

		if (wifiManager == null) {
			return false;
		}

		if (enabled) // disable WiFi in any case
		{
			wifiManager.setWifiEnabled(false);

		}
		try {
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);

			return ((Boolean) method.invoke(wifiManager,
					getSavedWifiApConfiguration(context), enabled))
					.booleanValue();
		} catch (Exception localException) {
		}
		return false;
	}

	/**
	 * Returns the local MAC address from WifiInfo. If that equals the fixed placeholder value, it
	 * reads the first line of the wlan0 address file through a shell process. If that is empty, it
	 * falls back to the eth0 address, uppercased and cut to 17 characters, the length of the form
	 * xx:xx:xx:xx:xx:xx. It returns "" if everything fails.
	 */
	public String getLocalMacOrBssid(Context context) {
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();

		String strMAC = wifiInf.getMacAddress();
		String strResult = "";

		if (strMAC.equals("02:00:00:00:00:00")) {
			String line = "";

			try {
				Process pp = Runtime.getRuntime().exec(
						"cat /sys/class/net/wlan0/address ");
				InputStreamReader ir = new InputStreamReader(pp
						.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);

				try {
					// Stops at the first line returned; if that line trims to "", the eth0
					// fallback is used.
					while (line != null) {
						line = input.readLine();
						if (line != null) {
							strResult = line.trim();
							break;
						}
					}
				} finally {
					input.close();
					pp.destroy();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (strResult != null && !"".equals(strResult)) {
				return strResult;
			} else {
				try {
					// 获取不到wlan0地址时，使用以太网地址
					strResult = loadFileAsString("/sys/class/net/eth0/address")
							.toUpperCase().substring(0, 17);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return strResult;
			}

		} else {
			strResult = strMAC;
		}

		return strResult;
	}

	public static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();

		return text;
	}

	/**
	 * Reads in 4096-character chunks until read returns -1.
	 */
	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder fileData = new StringBuilder();
		char[] buf = new char[1024 * 4];
		int numRead = reader.read(buf);
		while (numRead >= 0) {
			fileData.append(buf, 0, numRead);
			numRead = reader.read(buf);
		}
		return fileData.toString();
	}

	/**
	 * 得到保存的AP 值
	 * 
	 * @param context
	 * @return
	 */
	public WifiConfiguration getSavedWifiApConfiguration(Context context) {

		// Builds the hotspot configuration from AppConfig. A null or empty password gives an open
		// network (KeyMgmt NONE); otherwise it uses WPA_PSK with the password as stored, without
		// quotes.
		WifiConfiguration ret = new WifiConfiguration();
		AppConfig config = AppConfig.getInstance(context);

		ret.SSID = config.getLocalHotspotName();
		if (config.getLocalHotspotPassword() == null
				|| config.getLocalHotspotPassword().equals("")) {
			ret.preSharedKey = null;
		} else {
			ret.preSharedKey = config.getLocalHotspotPassword();
		}

		ret.status = WifiConfiguration.Status.ENABLED;

		ret.allowedAuthAlgorithms.clear();
		ret.allowedAuthAlgorithms
				.set(WifiConfiguration.AuthAlgorithm.OPEN);

		ret.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		ret.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

		if (ret.preSharedKey == null) {
			ret.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			ret.allowedKeyManagement
					.clear(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			ret.allowedKeyManagement
					.clear(WifiConfiguration.KeyMgmt.NONE);
			ret.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}

		ret.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		ret.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);

		ret.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		return ret;
	}

	/**
	 * 删除WiFi信息
	 * 
	 * @param context
	 * @param _ssid
	 */
	protected void removeNetwork(Context context, String _ssid) {
		// Removes only the first saved entry whose quoted SSID matches.
		WifiManager wifiManager = getWifiManager(context);

		if (wifiManager == null) {
			return;
		}
		WifiConfiguration ret = null;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (config.SSID != null && config.SSID.equals("\"" + _ssid + "\"")) {
					ret = config;
					break;
				}
			}
		}

		if (ret != null) {
			Log.d(TAG, "removeNetwork name=" + _ssid + ",networkId=" + ret.networkId);
			wifiManager.removeNetwork(ret.networkId);
		}

	}

	/* wifi 是否已经连接 */
	public boolean isWifiConnected(Context context) {

		// True only when the Wi-Fi network state is CONNECTED.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Check if wifi connection exists
		if (NetworkInfo.State.CONNECTED == wifi.getState()) {
			return true;
		}
		return false;
	}

	private boolean isContextDestroyed() {
		return false;
	}

	/* 获取连接的WiFi信息 */
	public String getConnectWifiSsid(Context context) {
		// Strips one leading and one trailing quote, so "\"Home\"" becomes Home. Returns "" when
		// not connected.
		String result = "";
		if (isWifiConnected(context)) {
			WifiManager wifiManager = getWifiManager(context);

			if (wifiManager == null) {
				return result;
			}

			WifiInfo wifiinfo = wifiManager.getConnectionInfo();

			result = wifiinfo.getSSID();

			if (result.indexOf("\"") == 0) {
				result = result.substring(1, result.length());
			}

			if (result.lastIndexOf("\"") == result.length() - 1) {
				result = result.substring(0, result.length() - 1);
			}

		}
		return result;
	}

	/**
	 * Strips quotes and then the ':' and '-' separators, so aa:bb:cc:dd:ee:ff becomes
	 * aabbccddeeff.
	 */
	public String getConnectWifiBssid(Context context) {
		String result = "";
		if (isWifiConnected(context)) {
			WifiManager wifiManager = getWifiManager(context);

			if (wifiManager == null) {
				return result;
			}

			WifiInfo wifiinfo = wifiManager.getConnectionInfo();

			result = wifiinfo.getBSSID();
			if (result.indexOf("\"") == 0) {
				result = result.substring(1, result.length());
			}

			if (result.lastIndexOf("\"") == result.length() - 1) {
				result = result.substring(0, result.length() - 1);
			}

			result = result.replace(":", "");
			result = result.replace("-", "");

		}
		return result;
	}

	public void showWifiSetting(Context context) {
		Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(mIntent);
	}

	/**
	 * Uses the same condition as connectWifiHost, so an already saved network on Android 6.0 or
	 * later keeps its stored key. The password is wrapped in quotes as a passphrase, or the key is
	 * set to null for an open network, before NetworkTools.setWifiParams fills in the rest.
	 */
	private WifiConfiguration setWifiParams(WifiManager mAddWifiManager,
			String SSID, String Password) {

		WifiConfiguration wifiConfig = getWifiConfiguration(mAddWifiManager,
				SSID);

		if (wifiConfig.networkId == -1
				|| AppContext.getSdkVersionNumber() < AppContext
						.getAndroid6_0_SdkVersionNumber()) {
			if (!Str.isEqual(Password, null)) // 当WiFi开放 时，密码为空
			{
				wifiConfig.preSharedKey = "\"" + Password + "\"";
			} else {
				wifiConfig.preSharedKey = null;
			}
			NetworkTools.setWifiParams(wifiConfig);
		}

		return wifiConfig;
	}

	/**
	 * Walks the saved networks in order and disables each one before the match; entries after the
	 * match are left untouched. Returns the match, or null.
	 */
	public WifiConfiguration getAndDisableOtherWifiConfiguration(
			WifiManager localWifiManager, String SSID) {
		if (localWifiManager == null) {
			return null;
		}
		WifiConfiguration isExist = null;
		List<WifiConfiguration> existingConfigs = localWifiManager
				.getConfiguredNetworks();
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				if (existingConfig.SSID != null
						&& existingConfig.SSID.equals("\"" + SSID + "\"")) {
					isExist = existingConfig;
					break;
				}
				if (existingConfig.networkId != -1) {
					localWifiManager.disableNetwork(existingConfig.networkId);
				}
			}
		}
		return isExist;
	}

	/**
	 * A new entry gets the quoted SSID and networkId -1, which connectWifiHost uses to choose
	 * addNetwork over updateNetwork.
	 */
	public WifiConfiguration getWifiConfiguration(WifiManager localWifiManager,
			String SSID) {
		if (localWifiManager == null) {
			return null;
		}
		WifiConfiguration isExist = null;
		List<WifiConfiguration> existingConfigs = localWifiManager
				.getConfiguredNetworks();
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {

				if (existingConfig.SSID != null
						&& existingConfig.SSID.equals("\"" + SSID + "\"")) {
					isExist = existingConfig;
					break;

				}
			}
		}
		if (isExist == null) {

			isExist = new WifiConfiguration();
			isExist.SSID = "\"" + SSID + "\"";
			isExist.networkId = -1;
		}
		return isExist;
	}

	/**
	 * Returns true only if it had to switch something on. Wi-Fi mode turns the hotspot off first.
	 * AP mode turns Wi-Fi off, starts the hotspot, and records the time in mTimeOperateAp.
	 */
	boolean checkOpenWifiOrAp(Context context, int flag) {
		if (context == null) {
			return false;
		}
		boolean wifiAPOpen = false;
		WifiManager wifiManager = getWifiManager(context);
		if (wifiManager == null) {
			return wifiAPOpen;
		}

		if ((flag & FLAG_ShortScanWifi) != 0
				|| (flag & FLAG_LongScanWifi) != 0) {
			// 开启WiFi
			if (!wifiManager.isWifiEnabled()) {
				if (isWifiApEnabled(context)) {
					setWifiAp(context, false);
				}
				wifiManager.setWifiEnabled(true);
				wifiAPOpen = true;
			}
		} else if ((flag & FLAG_ShortScanAp) != 0
				|| (flag & FLAG_LongScanAp) != 0) {
			if (!isWifiApEnabled(context)) {
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
				}
				setWifiAp(context, true);
				wifiAPOpen = true;
				mAppContext.mTimeOperateAp = System.currentTimeMillis();
			}
		}

		return wifiAPOpen;
	}

	/**
	 * Only the first scan result with a matching name is checked; its signal must reach level 2,
	 * the top of the 0 to 2 scale.
	 */
	public static boolean isWifiHasSignal(String _ssid, List<ScanResult> results) {
		for (ScanResult result : results) {
			if (NetworkTools.isWifiNameSame(result.SSID, _ssid)) {
				int n = WifiManager
						.calculateSignalLevel(result.level, 3);
				if (n >= 2) {
					return true;
				}
				break;
			}
		}
		return false;
	}
	
	public static void bindSocket(AppContext appContext, String localIp, int port) {
	}
}
