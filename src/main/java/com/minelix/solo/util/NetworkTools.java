/*
 * Static Wi-Fi helpers that turn DetailedState, SupplicantState and MyConnectState.State values
 * into display labels. They also fill a WifiConfiguration's security bit sets, find the highest
 * stored network priority and read the current supplicant state as a MyConnectState.State. The
 * last helper compares SSIDs that may or may not be wrapped in double quotes. Some labels come
 * from string resources read through the given Context and others from fixed Chinese literals. No
 * method keeps state between calls.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minelix.solo.R;

import java.util.List;

public class NetworkTools {
    private final static String TAG = "NetworkTools";

    /**
     * 将手机wifi链接状态码转换为中文
     */
    public static String mapNetworkDetailedState(Context context,
                                                 NetworkInfo.DetailedState detailedState) {
        String strRet = "";

        // detailedState must not be null, because a switch on a null enum throws
        // NullPointerException before any case is checked.
        switch(detailedState) {
            case IDLE :
                strRet = "空闲";
                break;
            case SCANNING:
                strRet = "扫描中";
                break;
            case CONNECTING:
                // Only CONNECTING, OBTAINING_IPADDR, CONNECTED, DISCONNECTING and DISCONNECTED
                // read a string resource, and those need a non-null context. The other cases never
                // touch context.
                strRet = context.getResources().getString(R.string.connect_status_connecting);
                break;
            case AUTHENTICATING:
                strRet = "验证身份";
                break;
            case OBTAINING_IPADDR:
                strRet = context.getResources().getString(R.string.connect_status_obtaining_ip);
                break;
            case CONNECTED:
                strRet = context.getResources().getString(R.string.connect_status_connected);
                break;
            case SUSPENDED:
                strRet = "挂起";
                break;
            case DISCONNECTING:
                strRet = context.getResources().getString(R.string.connect_status_disconnecting);
                break;
            case DISCONNECTED:
                strRet = context.getResources().getString(R.string.connect_status_disconnected);
                break;
            case FAILED:
                strRet = "失败";
                break;
            case BLOCKED:
                strRet = "堵住";
                break;
            // VERIFYING_POOR_LINK, CAPTIVE_PORTAL_CHECK and any other value without a case return
            // the empty string, not an error.
            default:
                strRet = "";
                break;
        }
        return strRet;
    }

    /**
     * 将手机wifi工作状态码转换为中文
     */
    public static String mapNetworkSupplicantState(Context context,
                                                   SupplicantState supplicantState) {
        String strRet = "";

        // The same non-null rule applies here. Only DISCONNECTED reads a resource, so every other
        // supplicant state leaves context unused.
        switch (supplicantState) {
            case DISCONNECTED:
                strRet = context.getResources().getString(R.string.connect_status_disconnected);
                break;
            case INTERFACE_DISABLED:
                strRet = "未开启";
                break;
            case INACTIVE:
                strRet = "未激活";
                break;
            case SCANNING:
                strRet = "扫描";
                break;
            case AUTHENTICATING:
                strRet = "验证身份";
                break;
            case ASSOCIATING:
                strRet = "关联";
                break;
            case ASSOCIATED:
                strRet = "关联上";
                break;
            case FOUR_WAY_HANDSHAKE:
                strRet = "四路握手";
                break;
            case GROUP_HANDSHAKE:
                strRet = "组握手";
                break;
            // COMPLETED gets a fixed label here. The same state passed through MyConnectState
            // becomes CONNECTED and gets the connect_status_connected resource in
            // mapNetworkMyConnectState.
            case COMPLETED:
                strRet = "连接上";
                break;
            case DORMANT:
                strRet = "休眠的";
                break;
            case UNINITIALIZED:
                strRet = "未初始化";
                break;
            case INVALID:
                strRet = "无效";
                break;
            default:
                strRet = "";
                break;
        }
        return strRet;
    }

    /**
     * Labels a merged MyConnectState.State. Names shared with DetailedState reuse the labels and
     * resources of mapNetworkDetailedState, and the supplicant-only names reuse the literals of
     * mapNetworkSupplicantState. myConnectState must not be null, which matters because
     * getMyConnectState can return null.
     */
    public static String mapNetworkMyConnectState(Context context,
                                                  MyConnectState.State myConnectState) {
        String strRet = "";

        switch(myConnectState) {
            case IDLE :
                strRet = "空闲";
                break;
            case SCANNING:
                strRet = "扫描中";
                break;
            case CONNECTING:
                strRet = context.getResources().getString(R.string.connect_status_connecting);
                break;
            case AUTHENTICATING:
                strRet = "验证身份";
                break;
            case OBTAINING_IPADDR:
                strRet = context.getResources().getString(R.string.connect_status_obtaining_ip);
                break;
            case CONNECTED:
                strRet = context.getResources().getString(R.string.connect_status_connected);
                break;
            case SUSPENDED:
                strRet = "挂起";
                break;
            case DISCONNECTING:
                strRet = context.getResources().getString(R.string.connect_status_disconnecting);
                break;
            case DISCONNECTED:
                strRet = context.getResources().getString(R.string.connect_status_disconnected);
                break;
            case FAILED:
                strRet = "失败";
                break;
            case BLOCKED:
                strRet = "堵住";
                break;
            case INTERFACE_DISABLED:
                strRet = "未开启";
                break;
            case INACTIVE:
                strRet = "未激活";
                break;
            case ASSOCIATING:
                strRet = "关联";
                break;
            case ASSOCIATED:
                strRet = "关联上";
                break;
            case FOUR_WAY_HANDSHAKE:
                strRet = "四路握手";
                break;
            case GROUP_HANDSHAKE:
                strRet = "组握手";
                break;
            case DORMANT:
                strRet = "休眠的";
                break;
            case UNINITIALIZED:
                strRet = "未初始化";
                break;
            case INVALID:
                strRet = "无效";
                break;
            // UNKNOWN, VERIFYING_POOR_LINK and CAPTIVE_PORTAL_CHECK have no case and yield the
            // empty string.
            default:
                strRet = "";
                break;
        }
        return strRet;
    }

    /**
     * 配置wifi加密参数，没有preSharedKey时不加密，否则使用WPA
     */
    public static void setWifiParams(WifiConfiguration config) {

        // Changes the passed config in place. The branches rewrite only the NONE, WPA_PSK and
        // WPA_EAP key-management bits and the auth-algorithm set. The group-cipher,
        // pairwise-cipher and protocol bits are only ever set, so any bits already in those sets
        // remain.
        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        // A null preSharedKey selects an open network: key management NONE and an empty
        // auth-algorithm set.
        if (config.preSharedKey == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedAuthAlgorithms.clear();
        } else {
            // A key is present: allow WPA_PSK only, with OPEN as the sole auth
            // algorithm.
            config.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.NONE);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedKeyManagement.clear(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedAuthAlgorithms.clear();
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        }
        // Both branches reach these lines, so even an open configuration ends up with TKIP and
        // CCMP ciphers and the RSN and WPA protocols set.
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
    }

    /**
     * 找到List<WifiConfiguration> 里面最高的优先级
     */
    public static int getHighestPriority(List<WifiConfiguration> list) {
        // The search starts at 1, so the result is never below 1. A null or empty list gives 1,
        // priorities {0, 3, 2} give 3, and {-5, 0} give 1. Elements must be non-null.
        int priority = 1;
        if(list != null) {
            for (WifiConfiguration wifiConfiguration : list) {
                if(wifiConfiguration.priority > priority) {
                    priority = wifiConfiguration.priority;
                }
            }
        }
        return priority;
    }

    /**
     * Returns null when anything in the lookup throws, for example a null wifiManager or a null
     * result from getConnectionInfo. A null supplicant state gives UNKNOWN instead, through
     * MyConnectState.
     */
    public static MyConnectState.State getMyConnectState(ConnectivityManager connectivityManager,
                                                         WifiManager wifiManager) {
        MyConnectState myConnectState = null;
        try {
            myConnectState = new MyConnectState(wifiManager.getConnectionInfo().getSupplicantState());
        } catch (Exception e) {

        }

        if(myConnectState != null) {
            return myConnectState.mState;
        } else {
            return null;
        }
    }

    /**
     * Fetches both system services from the context and delegates, so callers get the same null
     * and UNKNOWN outcomes as the two-argument overload.
     */
    public static MyConnectState.State getMyConnectState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return getMyConnectState(connectivityManager, wifiManager);
    }

    /**
     * Returns true when the names match exactly, or when one is the other wrapped in double
     * quotes. For example, Home with quotes around it matches plain Home in either order. Quotes
     * on only one end, or a difference in letter case, do not match. s1 must not be null, since
     * equals is called on it.
     */
    public static boolean isWifiNameSame(String s1, String s2) {
        //wifi ssid前后可能带有"，WifiConfiguration 内的wifi ssid前后有"
        String s1_quotes = "\"" + s1 + "\"";
        String s2_quotes = "\"" + s2 + "\"";
        if(s1.equals(s2)
                || s1.equals(s2_quotes)
                || s1_quotes.equals(s2)
                ) {
            return true;
        } else {
            return false;
        }
    }
}
