/*
 * Process-wide application object that sets up shared libraries at start and keeps paste state in
 * static fields. It counts open activities so shared managers are built when the first one opens
 * and torn down when the last one closes. onCreate configures AppContext, the logger and the OkGo
 * HTTP client, while addOpenedActivity and removeOpenedActivity drive doInitApplication and
 * doDestroyApplication. The hotspot helpers reach WifiManager methods through reflection and all
 * need mWifiManager, which is only set in doInitApplication. getConnectedIP reads the kernel ARP
 * table to list peers.
 */
package com.minelix.solo;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minelix.ams501lib.communicate.util.BcsRequestThread;
import com.minelix.dms500.AppConfig;
import com.minelix.dms500.AppContext;
import com.minelix.dms500.cover.CoverManager;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.library.basis.Log;
import com.minelix.library.mpd.util.MpdRequestThread;
import com.minelix.solo.fileManageUnity.TrackFileInfo;
import com.minelix.solo.util.FileProgressManager;
import com.minelix.solo.util.SearchHistoryManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Level;

public class App extends Application {

	public static final int STATE_NONE = 100;
	public static final int STATE_COPY = 101;
	public static final int STATE_MOVE = 102;
	public static final int STATE_PASTING = 103;

	public static final int PASTE_CONTENT_FOLDER = 104;
	public static final int PASTE_CONTENT_TRACK = 105;
	public static final int PASTE_CONTENT_FILES = 106;
	public static final int PASTE_CONTENT_NONE = 107;

	private static final boolean mNeedRestoreState = false;

	private static final String TAG = "App";

	/**
	 * Set in doInitApplication and cleared in releaseResource, so it is null before the first
	 * activity opens and after the last one closes.
	 */
	public static App mInstance;

	private static int mPasteState = STATE_NONE;
	private static int mPasteContent = PASTE_CONTENT_TRACK;

	private static ArrayList<TrackFileInfo> mSrcFileUrlArray;

	public static App instance() {
		return mInstance;
	}

	public static int getPasteState() {
		return mPasteState;
	}

	/**
	 * Setting STATE_NONE also resets the paste content to PASTE_CONTENT_NONE; other states leave
	 * the content as it was.
	 */
	public static void setPasteState(int paste_state) {
		mPasteState = paste_state;
		if (mPasteState == STATE_NONE) {
			mPasteContent = PASTE_CONTENT_NONE;
		}
	}

	public static ArrayList<TrackFileInfo> getSrcFileUrlArray() {
		return mSrcFileUrlArray;
	}

	public static void setSrcFileUrlArray(
			ArrayList<TrackFileInfo> src_file_url_array) {
		// The list must be non-null, since it is iterated right after being stored to log each
		// track's path and title.
		App.mSrcFileUrlArray = src_file_url_array;
		for (TrackFileInfo track : mSrcFileUrlArray) {
			com.minelix.library.basis.Log.d(TAG, "path = " + track.trackUrl
					+ " title = " + track.trackTitle);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppContext.getInstance().init(this);

		Logger.init().methodCount(5);//方法数量

		OkGo.init(this);
		// Common headers sent with every OkGo request: a form-encoded UTF-8 body type and a
		// channel tag.
		HttpHeaders headers = new HttpHeaders();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		headers.put("channel", "minelix");
		try {
			// Failed requests are retried 3 times and responses cached for 3600000 ms, one hour;
			// any exception while configuring is swallowed so start-up continues.
			OkGo.getInstance().addCommonHeaders(headers).debug("OkGo", Level.ALL, BuildConfig.LOG_DEBUG)
			.setRetryCount(3).
			setCacheTime(3600000L);
		} catch (Exception e) {
		}
	}

	public static int getPasteContent() {
		return mPasteContent;
	}

	public static void setPasteContent(int paste_content) {
		mPasteContent = paste_content;
	}

	/**
	 * Count of open activities; its moves between 0 and 1 decide when shared resources are built
	 * and released.
	 */
	int mOpenedActivityCount = 0;

	public void addOpenedActivity() {
		mOpenedActivityCount++;

		// Only the step from 0 to 1 initializes; a second activity opening finds the count at 2
		// and does nothing.
		if (mOpenedActivityCount == 1) {
			doInitApplication();
		}
	}

	public void removeOpenedActivity() {
		mOpenedActivityCount--;

		// Using <= 0 means an extra remove call past zero still triggers teardown.
		if (mOpenedActivityCount <= 0) {
			doDestroyApplication();
		}
	}

	/**
	 * Releases the shared singletons and drops mInstance; used both on teardown and before
	 * re-initialization.
	 */
	private void releaseResource() {
		AppConfig.release();
		com.minelix.dms500.AppContext.getInstance().release();
		Mpdp.release();
		SearchHistoryManager.release();
		CoverManager.release();
		FileProgressManager.release();
		mInstance = null;
	}

	WifiManager mWifiManager;

	private void doInitApplication() {
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Clears the force-quit flags that doDestroyApplication sets, so request threads can run
		// again after a restart.
		MpdRequestThread.mForceQuit = false;
		BcsRequestThread.mForceQuit = false;

		// Releasing first discards anything left from a previous session before the managers are
		// rebuilt; mInstance is assigned only afterwards because releaseResource nulls it.
		releaseResource();
		mInstance = this;

		AppContext appContext = com.minelix.dms500.AppContext.getInstance();
        appContext.detectInit();
		AppConfig.getAppConfig(this);
		SearchHistoryManager.getInstance().init(this);
		CoverManager.getInstance().init(this);
		FileProgressManager.getInstance().init(this);

		AppContext c = com.minelix.dms500.AppContext.getInstance();
		// Snapshots the hotspot configuration and the Wi-Fi and hotspot states found at start-up
		// into AppContext.
		c.mOldWifiConfiguration = getWifiApConfiguration();

		boolean is_wifi_enabled = mWifiManager.isWifiEnabled();
		boolean is_ap_enabled = isWifiApEnabled();

		c.mIsWifiEnabledAtFirst = is_wifi_enabled;
		if (is_wifi_enabled) {
			try {
				// The SSID is read only if Wi-Fi was on; a failure is printed and the stored name
				// is left unset.
				c.mWifiNameAtFirst = mWifiManager.getConnectionInfo().getSSID();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		c.mIsHostpotEnabledAtFirst = is_ap_enabled;
	}

	private void doDestroyApplication() {
		MpdRequestThread.mForceQuit = true;
		BcsRequestThread.mForceQuit = true;

		com.minelix.dms500.AppContext c = com.minelix.dms500.AppContext.getInstance();
		WifiConfiguration old_configuration = c.mOldWifiConfiguration;

		AppConfig conf = AppConfig.getInstance(this);
		// If the phone was last used as the access point, the hotspot is turned off and normal
		// Wi-Fi switched back on.
		if (conf.getIsLastPhoneAsAp()) {
			WifiConfiguration config = new WifiConfiguration();
			setWifiApEnabled(false, config);
			mWifiManager.setWifiEnabled(true);
		}

		releaseResource();
	}

	/**
	 * Calls the hidden isWifiApEnabled method by reflection; any failure, including a missing
	 * method, reads as false.
	 */
	public boolean isWifiApEnabled()
    {
        try {
            //通过反射获取 isWifiApEnabled()方法
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            //调用isWifiApEnabled的方法 获取热点开启状态
            boolean isEnable = (Boolean) method.invoke(mWifiManager);
            return isEnable;
        } catch (Exception e) {
            return false;
        }
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * Reads the current hotspot configuration through reflection and logs its SSID and key
	 * management, showing only whether a key exists; returns null on any error.
	 */
	public WifiConfiguration getWifiApConfiguration()
	{
	    try {
	        //通过反射获取 getWifiApConfiguration()方法

	        Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
	        //调用getWifiApConfiguration的方法 获取配置信息
	        WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);
	        if (config != null) {
		        Log.i(TAG,"ssid="+config.SSID);
		        Log.i(TAG, "preSharedKey=" + (config.preSharedKey != null ? "***" : null));
		        Log.i(TAG, "allowedKeyManagement="+config.allowedKeyManagement);
	        }
	        return config;
	    } catch (Exception e) {
	        Log.i(TAG, "error=" + e);
	        return null;
	    }

	}

	/**
	 * Builds a hotspot configuration from the saved name and password: a null or empty password
	 * gives an open network with key management NONE, any other password gives WPA_PSK with that
	 * key; TKIP and CCMP ciphers are allowed either way.
	 */
	public WifiConfiguration getSavedWifiApConfiguration()
	{
		WifiConfiguration config = new WifiConfiguration();
		AppConfig conf = AppConfig.getInstance(this);
		config.SSID = conf.getLocalHotspotName();
		if (conf.getLocalHotspotPassword() == null || conf.getLocalHotspotPassword().equals("")) {
			config.preSharedKey = null;
		}
		else {
			config.preSharedKey = conf.getLocalHotspotPassword();
		}
		config.status = WifiConfiguration.Status.ENABLED;
		config.allowedAuthAlgorithms.clear();
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		if (config.preSharedKey == null) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		else {
			config.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.NONE);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		return config;
	}

	public boolean setWifiApEnabled(boolean enabled, WifiConfiguration config)
	{
		//wifi和热点不能同时打开，所以打开热点的时候需要关闭wifi
		if (enabled == true) {
			mWifiManager.setWifiEnabled(false);
		}

	    try {
	        //通过反射获取 setWifiApEnabled()方法
	        Method method = mWifiManager.getClass().getMethod(
	                "setWifiApEnabled",
	                WifiConfiguration.class, boolean.class);
	        //返回热点打开状态
	        return (Boolean) method.invoke(mWifiManager, config, enabled);
	    } catch (Exception e) {
	        // Any reflection failure returns false, the same as a refused request.
	        return false;
	    }
	}

	public ArrayList<String> getConnectedIP()
	{
		ArrayList<String> connectedIP = new ArrayList<String>();

		BufferedReader br = null;
		try
		{
			// Each row of the kernel ARP table starts with the IP address, and columns are
			// separated by runs of spaces.
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = br.readLine()) != null)
			{
				String[] splitted = line.split(" +");
				// Rows with fewer than four fields are skipped; read errors are printed and
				// whatever was collected so far is kept.
				if ((splitted != null) && (splitted.length >= 4))
				{
					String ip = splitted[0];
					connectedIP.add(ip);
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		finally
		{
			if (br != null)
			{
				try { br.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}

		// skip addresses ending in .1 (the gateway)
		ArrayList<String> connectedIP2 = new ArrayList<String>();
		for(String ip:connectedIP)
		{
			String[] ss = ip.split("\\.");
			if ((ss != null) && (ss.length >= 4))
			{
				if(!ss[ss.length-1].equals("1"))
				{
					connectedIP2.add(ip);
				}
			}
		}

		return connectedIP2;
	}
}
