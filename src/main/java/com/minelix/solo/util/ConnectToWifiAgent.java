/*
 * Connects the device to a given Wi-Fi network through WifiManager and reports the outcome to a
 * subclass. tryConnect builds a WifiConfiguration with setWifiParams, which reuses a saved network
 * whose SSID matches in quotes or makes a new one marked by networkId -1. It then disconnects,
 * raises the priority, adds or updates the network, enables it and passes the combined success
 * flag to onConnectResult. ssid and password are read when tryConnect runs, so setters called
 * before it change the target network.
 */
package com.minelix.solo.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.library.text.Str;

import java.util.List;

public abstract class ConnectToWifiAgent
{
    private final static String TAG = "ConnectToWifiAgent";
    protected static int mCount = 0;
    /**
     * When true, setWifiParams leaves preSharedKey untouched, so a saved network keeps its stored
     * key and a new one has none.
     */
    protected boolean isIgnorePassword = false;
    WifiManager mWifiManager = null;
    String ssid = null;
    String password = null;
    /**
     * Caller data carried with the agent; nothing in this class reads it.
     */
    public Object extra = null;

    AppContext mAppContext = null;

    public ConnectToWifiAgent(WifiManager wifiManager, String ssid, String password)
    {
        mWifiManager = wifiManager;
        this.ssid = ssid;
        this.password = password;
        mAppContext = AppContext.getInstance();
    }

    public void setIgnorePassword(boolean enable)
    {

        isIgnorePassword = enable;
    }

    /**
     * WifiConfiguration keeps SSIDs wrapped in double quotes, so a name MyAp is matched against
     * and stored as "MyAp". A networkId of -1 on the result makes tryConnect call addNetwork
     * instead of updateNetwork.
     */
    protected WifiConfiguration getWifiConfiguration(String name)
    {
        WifiConfiguration apConfig = null;
        List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();
        if (configList != null)
        {
            for (WifiConfiguration config : configList)
            {
                if (config.SSID != null && config.SSID.equals("\"" + name + "\""))
                {
                    apConfig = config;
                    break;
                }
            }
        }
        if (apConfig == null)
        {
            apConfig = new WifiConfiguration();
            apConfig.SSID = "\"" + name + "\"";
            apConfig.networkId = -1;
        }
        return apConfig;
    }

    protected WifiConfiguration setWifiParams(String name, String password)
    {
        WifiConfiguration apConfig = getWifiConfiguration(name);

        if (!isIgnorePassword)
        {
            if (!Str.isEqual(password, null))
            {
                apConfig.preSharedKey = "\"" + password + "\"";
            }
            else
            {
                apConfig.preSharedKey = null;
            }
            Log.d(TAG, "apConfig.preSharedKey set=" + (apConfig.preSharedKey != null));
        }

        NetworkTools.setWifiParams(apConfig);
        return apConfig;
    }

    protected abstract void onConnectResult(boolean result);

    public boolean tryConnect()
    {
        Log.w(TAG, "connectToHotpot " + ssid);
        WifiConfiguration apConfig;
        try
        {
            // Any exception while building the configuration returns false without calling
            // onConnectResult.
            apConfig = setWifiParams(ssid, password);
        } catch (Exception e)
        {
            Log.e(TAG, e.toString());
            return false;
        }

        // Each step is combined with &=, so one failure makes the result false while the later
        // steps still run.
        boolean ok = true;
        ok &= mWifiManager.disconnect();
        int highestPriority = NetworkTools.getHighestPriority(mWifiManager.getConfiguredNetworks());
        // Example: with a highest saved priority of 5 and this network at 3, it becomes 6; if it
        // already holds 5 it is left as it is.
        if(apConfig.priority != highestPriority)
        {
            apConfig.priority = highestPriority + 1;
        }
        int networkId = apConfig.networkId;
        if (networkId == -1)
        {
            networkId = mWifiManager.addNetwork(apConfig);
        }
        else
        {
            // updateNetwork returns -1 on failure; the old id is then kept and still enabled
            // below.
            int newNetId = mWifiManager.updateNetwork(apConfig);
            if (newNetId != -1)
            {// success to assign new id

                networkId = newNetId;
            }
        }

        ok &= mWifiManager.enableNetwork(networkId, true);
        int work = (int) (Math.random() * 1000);
        if (work % 2 == 0)
        {
            Log.d(TAG, "reconnect this time");
            ok &= mWifiManager.reconnect();
        }
        else
        {
            Log.d(TAG, "not reconnect this time");
        }

        Log.d(TAG, "connect success? " + ok);
        onConnectResult(ok);
        return ok;
    }

    public String getSsid()
    {
        return ssid;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public Object getExtra()
    {
        return extra;
    }

    public void setExtra(Object extra)
    {
        this.extra = extra;
    }

}
