/*
 * Holds process-wide copy/move/paste state for track files and starts or stops shared managers
 * according to how many activities are open. When the count rises from 0 to 1, doInitApplication
 * clears the request threads' force-quit flags, releases and re-initialises the shared managers,
 * and records the Wi-Fi and hotspot state at start-up in AppContext. When the count falls to 0 or
 * below, doDestroyApplication sets the force-quit flags, may turn the hotspot off and Wi-Fi on,
 * and releases the managers. Activities must pair addOpenedActivity with removeOpenedActivity.
 * Hotspot helpers call WifiManager methods through reflection.
 */
package com.minelix.solo;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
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

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainApplication extends Application {

	private static final String TAG = "MainApplication";
	
	WifiManager mWifiManager;
	/**
	 * Number of activities currently registered through addOpenedActivity and
	 * removeOpenedActivity; it decides when the shared resources are built and torn down.
	 */
	int mOpenedActivityCount = 0;
	
	
	public static final int STATE_NONE = 100; 
	public static final int STATE_COPY = 101; 
	public static final int STATE_MOVE = 102; 
	public static final int STATE_PASTING = 103; 
	
	public static final int PASTE_CONTENT_FOLDER = 104; 
	public static final int PASTE_CONTENT_TRACK = 105; 
	public static final int PASTE_CONTENT_FILES = 106; 
	public static final int PASTE_CONTENT_NONE = 107; 
	
	/**
	 * These are static, so paste state is shared by all activities and lasts as long as the
	 * process, not a single screen.
	 */
	private static int mPasteState = STATE_NONE;
	private static int mPasteContent = PASTE_CONTENT_TRACK;
	/**
	 * Assigned in doInitApplication and set back to null by releaseResource, so it is null before
	 * the first activity opens and after the last one closes.
	 */
	public static MainApplication mInstance = null;
	
	public MainApplication instance() {
		return mInstance;
	}
	
	public static int getPasteState() {
		return mPasteState;
	}

	/**
	 * Only STATE_NONE also resets the content kind, to PASTE_CONTENT_NONE. Other states leave it
	 * unchanged, so callers set the kind separately with setPasteContent.
	 */
	public static void setPasteState(int mPasteState) {
		MainApplication.mPasteState = mPasteState;
		if(mPasteState == STATE_NONE) {
			MainApplication.mPasteContent = PASTE_CONTENT_NONE;
		}
	}

	private static ArrayList<TrackFileInfo> mSrcFileUrlArray;

	public static ArrayList<TrackFileInfo> getSrcFileUrlArray() {
		return mSrcFileUrlArray;
	}

	/**
	 * The list must be non-null, because the logging loop iterates it right after it is stored.
	 */
	public static void setSrcFileUrlArray(ArrayList<TrackFileInfo> srcFileUrl) {
		MainApplication.mSrcFileUrlArray = srcFileUrl;
		for(TrackFileInfo path:mSrcFileUrlArray){
			Log.d(TAG, "path = " + path.trackUrl + " title = " +path.trackTitle);
		}
	}

	@Override
    public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		
		// Runs once per process, whereas detectInit and the other managers are set up later, each
		// time the first activity opens.
		AppContext.getInstance().init(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i(TAG, "onTerminate");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.i(TAG, "onTrimMemory");
	}
	
	public static int getPasteContent() {
		return mPasteContent;
	}

	public static void setPasteContent(int mPasteContent) {
		MainApplication.mPasteContent = mPasteContent;
	}

	private static final boolean mNeedRestoreState = false;
	
	
	public void addOpenedActivity() {
		this.mOpenedActivityCount++;
		Log.d(TAG, "addOpenedActivity mOpenedActivityCount="+mOpenedActivityCount);
		// Only the 0 to 1 step initialises. For example, a second activity takes the count from 1
		// to 2 and does nothing more.
		if(this.mOpenedActivityCount == 1) {
			doInitApplication();
		}
	}
	
	public void removeOpenedActivity() {
		this.mOpenedActivityCount--;
		
		Log.d(TAG, "doRemoveOpenedActivity mOpenedActivityCount="+mOpenedActivityCount);
		// Uses <= 0 rather than == 0, so an unmatched extra remove pushes the count below zero and
		// runs teardown again.
		if(mOpenedActivityCount <= 0) {
			doDestroyApplication();
		}
	}
	
	/**
	 * Shared by init and teardown, so initialisation always starts from released managers.
	 */
	private void releaseResource() {
		AppConfig.release();
		AppContext.getInstance().release();
		Mpdp.release();
		SearchHistoryManager.release();
		CoverManager.release();
		FileProgressManager.release();
		
		mInstance = null;
	}
	
	private void doInitApplication() {
		Log.d(TAG, "doInitApplication");
	    
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		// A previous teardown leaves these flags true, so they must be cleared before request
		// threads are used again.
		MpdRequestThread.mForceQuit = false;
		BcsRequestThread.mForceQuit = false;
		
		// Releasing first clears anything left from an earlier session. mInstance is assigned
		// after this call because releaseResource sets it to null.
		releaseResource();
		mInstance = this;
		
		AppContext.getInstance().detectInit();
		
		AppConfig.getAppConfig(this);
		
		SearchHistoryManager.getInstance().init(MainApplication.this);
		
		CoverManager.getInstance().init(MainApplication.this, this.getSharedPreferences("setting2", Context.MODE_PRIVATE));
		
		FileProgressManager.getInstance().init(this);
		
		AppContext mAppContext = AppContext.getInstance();
		
		// Captures the hotspot configuration before the app changes anything.
		mAppContext.mOldWifiConfiguration = getWifiApConfiguration();
		
		boolean isWifiEnabled = mWifiManager.isWifiEnabled();
		Log.d(TAG, "isWifiEnabled="+isWifiEnabled);
		boolean isWifiApEnabled = isWifiApEnabled();
		Log.d(TAG, "isWifiApEnabled="+isWifiApEnabled);
		mAppContext.mIsWifiEnabledAtFirst = isWifiEnabled;
		if(isWifiEnabled) {
			// A failure only prints the stack trace and leaves mWifiNameAtFirst unchanged.
			try {
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				mAppContext.mWifiNameAtFirst = wifiInfo.getSSID();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mAppContext.mIsHostpotEnabledAtFirst = isWifiApEnabled;
	}
	
	private void doDestroyApplication() {
		Log.d(TAG, "doDestroyApplication");
	    
		MpdRequestThread.mForceQuit = true;
		BcsRequestThread.mForceQuit = true;
		
		AppContext mAppContext = AppContext.getInstance();
		
		WifiConfiguration wifiConfiguration = mAppContext.mOldWifiConfiguration;
		
		AppConfig mConfig = AppConfig.getInstance(this);
		
		
		// If the phone was the access point last time, the hotspot is switched off with a blank
		// configuration and Wi-Fi client mode is switched back on.
		if(mConfig.getIsLastPhoneAsAp()) {
			setWifiApEnabled(false, new WifiConfiguration());
			mWifiManager.setWifiEnabled(true);
		}
		
		releaseResource();
	}

	// Hidden WifiManager API, reached via reflection
	public boolean isWifiApEnabled() {
	    // Any reflection or invocation failure is swallowed, so false means either that the
	    // hotspot is off or that its state could not be read.
	    boolean result = false;
	    try {
	        Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
	        result = (Boolean) method.invoke(mWifiManager);
	    } 
	    catch (Exception ex) {
	    }
	    
	    return result;
	}
	
	public WifiConfiguration getWifiApConfiguration() {
		WifiConfiguration config = null;
		try {
			Log.i(TAG, "try getWifiApConfiguration");
			Method method = mWifiManager.getClass().getMethod(  
			        "getWifiApConfiguration");
            // Returns null on any exception. The log reports only whether a key is set, never the
            // key itself.
            config = (WifiConfiguration)method.invoke(mWifiManager);
            
            if(config != null) {
            	Log.i(TAG, "ssid="+config.SSID);
            	Log.i(TAG, "preSharedKey set="+(config.preSharedKey != null));
            	Log.i(TAG, "allowedKeyManagement="+config.allowedKeyManagement);
            }
        } 
		catch (Exception e) {  
			Log.i(TAG, "error="+e);
			config = null;
		} 
		return config;
	}
	
	public WifiConfiguration getSavedWifiApConfiguration() {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		
		AppConfig appConfig = AppConfig.getInstance(this);
		
		wifiConfig.SSID = appConfig.getLocalHotspotName();
		// A null or empty saved password leaves preSharedKey null, which makes the network open.
		if(appConfig.getLocalHotspotPassword() == null || appConfig.getLocalHotspotPassword().equals("")) {
			wifiConfig.preSharedKey = null;
		}
		else {
			wifiConfig.preSharedKey = appConfig.getLocalHotspotPassword();
		}
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		// Key management follows the password. For example, a password of "" gives NONE with
		// WPA_PSK cleared, while any non-empty password gives WPA_PSK with NONE cleared.
		if(wifiConfig.preSharedKey == null) {
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		else {
			wifiConfig.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		
		return wifiConfig;
	}
	
	public boolean setWifiApEnabled(boolean enable, WifiConfiguration config) {
		// Wi-Fi client mode is turned off before the hotspot is enabled. Disabling the hotspot
		// does not turn Wi-Fi back on here, so doDestroyApplication does that itself.
		if(enable) {
			mWifiManager.setWifiEnabled(false);
		}
		
	    boolean result = false;
	    try {
	        Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class,boolean.class);
	        // Arguments go in the same order as the looked-up signature, configuration first and
	        // then the enable flag. Any failure returns false.
	        result = (Boolean) method.invoke(mWifiManager,config,enable);
	    } 
	    catch (Exception ex) {
	    }
	    
	    return result;
	}
	
	// Reads neighbour IPs from the ARP table, skipping addresses ending in .1
	public ArrayList<String> getConnectedIP() {
        ArrayList<String> connectedIP = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");

                // The header row also splits into at least four tokens, so its first token "IP" is
                // added here. It has no dots, so the second pass drops it.
                if ((splitted != null) && (splitted.length >= 4)) {                       
                    String ip = splitted[0];
                    connectedIP.add(ip);
                }
            }
            
        } 
        catch (Exception e) { 
        	e.printStackTrace();
        }
        finally {
        	if(br != null) {
        		// Errors from close are ignored so that the entries already read are still
        		// returned.
        		try { br.close(); } catch (Exception e) { }
        	}
        }
        
        ArrayList<String> filtedIP = new ArrayList<String>();
        for(String ip:connectedIP) {
        	String[] splitted = ip.split("\\.");
        	if((splitted != null) && (splitted.length >= 4)) {        	
        		if(!splitted[splitted.length - 1].equals("1")) {
        			filtedIP.add(ip);
        		}
        	}
        }
        
        return filtedIP;
    }
}
