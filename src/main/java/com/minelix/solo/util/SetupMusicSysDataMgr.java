/*
 * Holds the state for setting up a music device: the query address and port, wifi scan results
 * filtered into maps keyed by SSID, the route type, the wifi credentials and several flags. The
 * first call to instance() builds the maps and resets the values to defaults taken from
 * AppContext. Route scans drop SSIDs that begin with "GHA8", and device scans keep only SSIDs that
 * AppContext's name check accepts. clearData, which release also uses, resets the maps, the device
 * info, the route type and the wifi credentials, but none of the flags.
 */
package com.minelix.solo.util;

import android.net.wifi.ScanResult;

import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于配置音乐系统的那些数据
 */

public class SetupMusicSysDataMgr {
    public static final String TAG = "SetupMusicSysDataMgr";
    // 要以热点配置手机，还是以热点配置音乐设备
    private boolean mIsPhoneAsAP;
    public static final int BACKUP_TYPE_SEARCH_ROUTE = 1; // 备份搜索路由wifi
    public static final int BACK_TYPE_INIT_DEVICE_HOTSPORT = 2; // 备份初始化设备热点原始wifi
    public static final int ROUTE_TYPE_PHONE_HOTPOT = 1; // 手机搜到的路由wifi
    public static final int ROUTE_TYPE_THIRE_HOTPOT = 2; // 第三方热点路由wifi

    /**
     * Set to AppContext.DEFAULT_QueryIpAddr and DEFAULT_QueryPort by initSetupMusicSysData;
     * clearData leaves both of them alone.
     */
    private String mSetupQueryIpAddr; // 正在设置的设备ip
    private int mSetupQueryPort; // 正在设置的设备query端口

    /**
     * These change only through their setters; neither clearData nor initSetupMusicSysData resets
     * them.
     */
    private String mReConnectSSID="";
    private String mReConnectPWD="";

    private static SetupMusicSysDataMgr mInstance;
    private boolean mIsHasGetDeviceInfo = false; // 是否成功获取到设备的信息
    private boolean mIsNeedCloseDeviceHotspot = false; // 是否需要让手机关闭设备的热点
    private boolean mIsConnectOtherDevice = false;

    public boolean ismIsConnectOtherDevice() {
        return mIsConnectOtherDevice;
    }

    public void setmIsConnectOtherDevice(boolean mIsConnectOtherDevice) {
        this.mIsConnectOtherDevice = mIsConnectOtherDevice;
    }

    public boolean ismIsNeedCloseDeviceHotspot() {
        return mIsNeedCloseDeviceHotspot;
    }

    public void setmIsNeedCloseDeviceHotspot(boolean mIsNeedCloseDeviceHotspot) {
        this.mIsNeedCloseDeviceHotspot = mIsNeedCloseDeviceHotspot;
    }

    public boolean ismIsHasGetDeviceInfo() {
        return mIsHasGetDeviceInfo;
    }

    public void setmIsHasGetDeviceInfo(boolean mIsHasGetDeviceInfo) {
        this.mIsHasGetDeviceInfo = mIsHasGetDeviceInfo;
    }

    public String getmSetupQueryIpAddr() {
        return mSetupQueryIpAddr;
    }

    public void setmSetupQueryIpAddr(String mSetupQueryIpAddr) {
        this.mSetupQueryIpAddr = mSetupQueryIpAddr;
    }

    public String getmReConnectSSID() {
        return mReConnectSSID;
    }

    public void setmReConnectSSID(String mReConnectSSID) {
        this.mReConnectSSID = mReConnectSSID;
    }

    public String getmReConnectPWD() {
        return mReConnectPWD;
    }

    public void setmReConnectPWD(String mReConnectPWD) {
        this.mReConnectPWD = mReConnectPWD;
    }

    public boolean ismIsPhoneAsAP() {
        return mIsPhoneAsAP;
    }

    public void setmIsPhoneAsAP(boolean mIsPhoneAsAP) {
        this.mIsPhoneAsAP = mIsPhoneAsAP;
    }

    public int getmSetupQueryPort() {
        return mSetupQueryPort;
    }

    public void setmSetupQueryPort(int mSetupQueryPort) {
        this.mSetupQueryPort = mSetupQueryPort;
    }

    /**
     * Initialization runs only when the instance is created, so later calls get the existing state
     * unchanged.
     */
    public static SetupMusicSysDataMgr instance(){
        if(mInstance == null){
            mInstance = new SetupMusicSysDataMgr();
            mInstance.initSetupMusicSysData();
        }
        return mInstance;
    }

    public Map<String, ScanResult> getmMapFilterWifiScanResult() {
        return mMapFilterWifiScanResult;
    }

    /**
     * This replaces the map object itself; passing null makes a later clearMapFilterWifiScanResult
     * throw NullPointerException.
     */
    public void setmMapFilterWifiScanResult(Map<String, ScanResult> mMapFilterWifiScanResult) {
        this.mMapFilterWifiScanResult = mMapFilterWifiScanResult;
    }

    // 存储筛选的wifi列表
    private Map<String, ScanResult> mMapFilterWifiScanResult = null;

    /**
     * The maps must exist before clearData runs, because it calls clear() on them. On a repeated
     * call, mMapFindDevice and mMapSearchRouteResult are emptied but mMapFilterWifiScanResult
     * keeps its entries. mIsPhoneAsAP and mIsConnectOtherDevice are not reset here.
     */
    public void initSetupMusicSysData(){
        if(mMapFilterWifiScanResult == null){
            mMapFilterWifiScanResult = new HashMap<>();
        }
        if(mMapFindDevice == null){
            mMapFindDevice = new HashMap<>();
        }
        if(mMapSearchRouteResult == null){
            mMapSearchRouteResult = new HashMap<>();
        }
        clearData();
        mSetupQueryIpAddr = AppContext.DEFAULT_QueryIpAddr;
        mSetupQueryPort = AppContext.DEFAULT_QueryPort;
        mIsNeedCloseDeviceHotspot = false;
        mIsHasGetDeviceInfo = false;
    }
    public void clearMapFilterWifiScanResult(){
        mMapFilterWifiScanResult.clear();
    }

    /**
     * 清理保存的数据
     */
    private void clearData(){
        mMapFindDevice.clear();
        mMapSearchRouteResult.clear();
        mSetupDeviceInfo2 = null;
        mRouteType = -1; // 搜索到的路由wifi类型，默认是-1, 1: 手机热点模式，2：其他第三方热点模式
        mConnWifiSSID = "";
        mConnWifiPwd = "";
    }

    private String mCurrentPhoneConnectWifiSSID = ""; // 当前连接的wifi的名
    /**
     * 备份当前路由
     */
    public void backCurrentPhoneConnectSSID(String currentWifiSSID){
        // An empty name, or one starting with the prefix the route scan also drops, leaves the
        // stored SSID unchanged, and a null argument throws NullPointerException. For example,
        // "HomeNet" is stored, and a later "GHA8_01" is ignored, so "HomeNet" stays.
        if(!currentWifiSSID.isEmpty() && !currentWifiSSID.startsWith("GHA8")) {
            this.mCurrentPhoneConnectWifiSSID = currentWifiSSID;
        }
    }

    public String getCurrentPhoneConnectWifSSID(){
        return mCurrentPhoneConnectWifiSSID;
    }

    /**
     * 释放配置数据
     */
    public void release(){
        // Only clearData runs; the instance stays alive and keeps its flags, query address and
        // port.
        clearData();
    }

    /**
     * 备份过滤后的wifi数据
     * @param type 是否是搜索路由wifi还是，初始化设备热点原始wifi
     */
    public void backupScanWifiResult(List<ScanResult> results, int type){
        if(type == BACKUP_TYPE_SEARCH_ROUTE){
            // The route map is rebuilt on each call; when several results share an SSID, the one
            // latest in the list wins.
            mMapSearchRouteResult.clear();
            for(ScanResult result: results){
                if(result!=null){
                    Log.i(TAG, "search ssid:" + result.SSID);
                    if(!result.SSID.startsWith("GHA8")){
                        Log.i(TAG, "put route ssid:" + result.SSID);
                        mMapSearchRouteResult.put(result.SSID, result);
                    }
                }
            }
        }else if(type ==BACK_TYPE_INIT_DEVICE_HOTSPORT){
            for(ScanResult result: results){
                if(result!=null){
                    // 需要ssid匹配出设备名
                    if( AppContext.isNameMatchDevice(result.SSID) ){
                    }
                }
            }
        }
    }

    // (key:ssid, value:ScanResult)
    // 同一个wifi，ssid相同，bssid不相同
    private Map<String, ScanResult> mMapFindDevice = null;

    /**
     * 扫描到的wifi通过筛选出合法的设备的
     */
    public void filterSearchDevice(List<ScanResult> results){
        mMapFindDevice.clear();
        for(ScanResult result: results){

            if(result!=null){
                // 需要ssid匹配出设备名
                // 需要进行设备名mac 校验
                if( isDeviceNameFitStandard(result.SSID) && isValidDeviceSSID(result.SSID)){
                    // put overwrites, so for an SSID seen from several BSSIDs, the result latest
                    // in the list is the one kept.
                    mMapFindDevice.put(result.SSID, result);
                }
            }
        }

        int size = mMapFindDevice.size();

    }
    private boolean isDeviceNameFitStandard(String ssid){
        return AppContext.getInstance().isNameMatchDevice(ssid);
    }

    /**
     * 校验设备ssid，目前所有ssid都视为有效
     */
    private boolean isValidDeviceSSID(String ssid){
        return true;
    }

    /**
     * 获取第一个可用的设备wifi
     */
    public ScanResult getMatchFindDevice(){
        // Returns the first non-null value in HashMap iteration order, which is not the scan
        // order, or null when no device was kept.
        Map<String, ScanResult> map = mMapFindDevice;

        return getMapDataFirstOrNull(map);
    }

    private Map<String, ScanResult> mMapSearchRouteResult;
    private DeviceInfo2 mSetupDeviceInfo2; // 设备信息
    private int mRouteType = -1; // 搜索到的路由wifi类型，默认是-1, 1: 手机热点模式，2：其他第三方热点模式
    private String mConnWifiSSID = ""; // 连接的wifi名
    private String mConnWifiPwd = ""; // 连接的wifi密码

    public void setmSetupDeviceInfo2(DeviceInfo2 previousDeviceInfo2) {

        // The target comes from the getter, so it exists before copyData runs; the field keeps
        // pointing at that object and not at the argument.
        DeviceInfo2.copyData(previousDeviceInfo2,getmSetupDeviceInfo2());

    }

    public DeviceInfo2 getmSetupDeviceInfo2() {
        // clearData sets the field to null, so the first call after it hands out a new, empty
        // DeviceInfo2.
        if(mSetupDeviceInfo2==null){
            mSetupDeviceInfo2 = new DeviceInfo2();
        }
        return mSetupDeviceInfo2;
    }

    /**
     * If the loop ends without breaking, scanResult holds the last value seen, which is null, so
     * an empty map or one holding only nulls yields null.
     */
    private<K, V> V getMapDataFirstOrNull(Map<K, V> map){
        V scanResult = null;
        Set<Map.Entry<K, V>> entryset = map.entrySet();
        for (Map.Entry<K, V> entry : entryset) {
            scanResult = entry.getValue();
            if(scanResult!=null){
                break;
            }
        }
        return scanResult;
    }

    /**
     * Returns the field itself, so the next filterSearchDevice or clearData empties what the
     * caller holds.
     */
    public Map<String, ScanResult> getmMapFindDevice() {
        return mMapFindDevice;
    }

    public Map<String, ScanResult> getmMapSearchRouteResult() {
        return mMapSearchRouteResult;
    }

    public int getmRouteType() {
        return mRouteType;
    }

    public void setmRouteType(int mRouteType) {
        this.mRouteType = mRouteType;
    }

    public String getmConnWifiSSID() {
        return mConnWifiSSID;
    }

    public void setmConnWifiSSID(String mConnWifiSSID) {
        this.mConnWifiSSID = mConnWifiSSID;
    }

    public String getmConnWifiPwd() {
        return mConnWifiPwd;
    }

    public void setmConnWifiPwd(String mConnWifiPwd) {
        this.mConnWifiPwd = mConnWifiPwd;
    }
}
