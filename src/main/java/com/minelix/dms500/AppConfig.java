/*
 * Keeps the app's settings in one lazily created shared instance. Most methods are thin getter and
 * setter pairs that pass a fixed key, plus a fallback value on reads, to the getValue and setValue
 * methods of AppConfigBase. The connect IP, port and play state live only in fields and are
 * rebuilt when release() drops the instance. Structured values are turned into strings before
 * storing (JSONObject.toString or the shared Gson), and their getters turn bad or missing data
 * into empty objects rather than null. The default hotspot name is built by hashing phone
 * identifiers into a six-digit hex suffix, computed once per instance.
 */
package com.minelix.dms500;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.Startup;
import com.minelix.dms500.mpc.Status;
import com.minelix.library.basis.Log;
import com.minelix.library.file.AppConfigBase;
import com.minelix.solo.data.HifiRenewStatusList;
import com.minelix.solo.data.HifiUnfinishedRenewList;
import com.minelix.solo.util.EqSaveValueList;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import smart.gw.solo.R;

/**
 * Each getter's second argument to getValue is the fallback it passes for that key, so the
 * defaults readers see are set here, not by callers.
 */
public class AppConfig extends AppConfigBase {
	private static final String TAG = "AppConfig";
	
	/**
	 * the singleton instance
	 */
	protected static AppConfig mAppConfig;
	String mConnectToIp = "127.0.0.1";

	/**
	 * Read from Mpdp once, when the instance is built; later changes go only through
	 * setConnectToPort and are also not persisted.
	 */
	int mConnectToPort = Mpdp.getPort();

	/**
	 * In-memory play state only; starts as MPD_STATE_UNKNOWN for every new instance.
	 */
	Status.PlayState mPlayState = Status.PlayState.MPD_STATE_UNKNOWN;
	/**
	 * Cached hex suffix for the default hotspot name; null until the first getLocalHotspotName
	 * call fills it from getMyIMEI.
	 */
	private String mStrUUID;
	/**
	 * One Gson shared by every EQ and Hifi list getter and setter below.
	 */
	private Gson mGson = new Gson();

	/**
	 * The context is used only when no instance exists yet; later calls ignore the argument and
	 * return the same object until release() is called.
	 */
	static public AppConfig getInstance(Context context) {
		if (null == mAppConfig) {
			mAppConfig = new AppConfig(context);
		}
		return mAppConfig;
	}

	/**
	 * Clearing the reference makes the next getInstance build a fresh object, so the IP, port,
	 * play state and cached suffix reset, while values written through setValue are left as they
	 * were.
	 */
	static public void release() {
		mAppConfig = null;
	}

	public AppConfig(Context context) {
		super(context);
	}

	/**
	 * Same result as getInstance; both paths share the one static field.
	 */
	public static AppConfig getAppConfig(Context context){
		return AppConfig.getInstance(context);
	}

	/**
	 * Writes five keys through their own setters; the MAC, wifi type and IsLastPhoneConnectWifi
	 * keys are not touched here and keep their earlier values.
	 */
	public void saveLastPhoneConnectInfo(String wifiName, String wifiPassword, String deviceName, String deviceAlias, boolean isAp){
		setLastPhoneConnectWifiName(wifiName);
		setLastPhoneConnectWifiPassword(wifiPassword);
		setLastConnectDeviceName(deviceName);
		setLastConnectDeviceNickName(deviceAlias);
		setIsLastPhoneAsAp(isAp);
	}

	public String getConnectToIp() {
		return mConnectToIp;
	}
	
	public void setConnectToIp(String ip) {
		mConnectToIp = ip;
	}
	
	public int getConnectToPort() {
		return mConnectToPort;
	}
	
	public void setConnectToPort(int port) {
		mConnectToPort= port;
	}

	/**
	 * The value is treated as seconds, as the setter's parameter name shows; the fallback is 30.
	 */
	public int getConnectToTimeout() {
		return getValue("ConnectToTimeout", 30);
	}
	
	public void setConnectToTimeout(int second) {
		setValue("ConnectToTimeout", second);
	}

	
	public int getVolume() {
		return getValue("Volume", 0);
	}
	
	public void setVolume(int volume) {
		setValue("Volume", volume);
	}

	public void setInputSource(String nInput)
	{
		setValue("InputSource",nInput);
	}

	/**
	 * Unlike most string getters here, the fallback is the text "none" rather than an empty
	 * string, so callers comparing with an empty string will not match when the key is absent.
	 */
	public String getInputSource()
	{
		return getValue("InputSource","none");
	}
	public void setSourceName(String sName)
	{
		setValue("Sourcename",sName);
	}
	public String getSourceName()
	{
		return getValue("Sourcename", "");
	}
	/**
	 * The int overload and the String overload below write different keys, so a resource id and a
	 * URI can both be stored at once; readers choose between getSourceImageID and
	 * getSourceImageUri.
	 */
	public void setSourceImage(int nId) {
		setValue("Sourceimage", nId);
	}

	public int getSourceImageID() {
		return getValue("Sourceimage", 0);
	}

	public void setSourceImage(String uri) {
		setValue("SourceimageUri", uri);
	}

	public String getSourceImageUri() {
		return getValue("SourceimageUri", "");
	}

	public void setTitleName(String sName)
	{
		setValue("Titlename", sName);
	}

	public String getTitleName()
	{
		return getValue("Titlename","");
	}
	/**
	 * A null argument is ignored, so the previously stored startup value stays in place.
	 */
	public void setStartup(Startup.STARTUP sp)
	{
		if(sp != null) {
			setValue("Startup", sp.toString());
		}
	}

	public Startup.STARTUP getStartup()
	{
		// The stored text is handed back to Startup.STARTUP.tocmd; with no value saved, the empty
		// fallback is what tocmd receives.
		return Startup.STARTUP.tocmd(getValue("Startup", ""));
	}

	public void setTip(int tip) {
		setValue("Tip", tip);
	}

	public int getTip() {
		return getValue("Tip", 0);
	}
	
	public Status.PlayState getPlayState() {
		return mPlayState;
	}

	public void setPlayState(Status.PlayState playState) {
		mPlayState = playState;
	}

	/**
	 * As with setStartup, null is skipped and the old value is kept.
	 */
	public void setPoweron(Status.Poweron po)
	{
		if(po!=null) {
			setValue("Poweron", po.toString());
		}
	}

	public Status.Poweron getPoweron()
	{
		// Round trip relies on Poweron.toCMD accepting what toString wrote in setPoweron.
		return Status.Poweron.toCMD(getValue("Poweron", ""));
	}

	public void setNetwork_Last(String network)
	{
		setValue("network_last",network);
	}

	public String getNetwork_Last()
	{
		return getValue("network_last", "");
	}

	/**
	 * Calls toString on the argument, so passwords must not be null.
	 */
	public void setWifiPasswords(JSONObject passwords)
	{
		setValue("WifiPasswords", passwords.toString());
	}

	/**
	 * If the stored text is not a valid JSON object, the JSONException is printed and a new empty
	 * JSONObject is returned, so callers never get null.
	 */
	public JSONObject getWifiPasswords()
	{
		JSONObject ret = null;
		try {
			String strPasswords = getValue("WifiPasswords", "");
			ret = new JSONObject(strPasswords);
		}
		catch (JSONException e) {
			e.printStackTrace();
			ret = new JSONObject();
		}
		return ret;
	}

	public void setIsUseWifi(boolean isUseWifi)
	{
		setValue("IsUseWifi", isUseWifi);
	}

	public boolean getIsUseWifi()
	{
		return getValue("IsUseWifi", false);
	}

	public String getConnectSN()
	{
		return getValue("ConnectSN", "");
	}

	public void setConnectSN(String sn)
	{
		setValue("ConnectSN", sn);
	}

	/**
	 * Stored under the key "NAME", which differs in style from the other keys; keep it unchanged
	 * or saved names will no longer be found.
	 */
	public String getConnectName()
	{
		return getValue("NAME", "");
	}

	public void setConnectName(String name)
	{
		setValue("NAME", name);
	}

	public void setTimeShowType(boolean is)
	{
		setValue("Timeshowtype", is);
	}

	public boolean getTimeShowType()
	{
		return getValue("Timeshowtype", false);
	}

	public void setCurrentSongPos(int pos){
		setValue("CurrentSongPos", pos);
	}

	public int getCurrentSongPos(){
		return getValue("CurrentSongPos", 0);
	}

	/**
	 * The suffix is computed before the branch, so the identifier lookup runs even when the empty
	 * fallback is used.
	 */
	public String getLocalHotspotName() {
		if (mStrUUID == null) {
			mStrUUID = getMyIMEI();
		}
		// Only when AppContext.isPhoneCanReadApSettings() is true does the fallback become
		// "musician" plus the six-hex suffix; otherwise the fallback is empty.
		if (AppContext.isPhoneCanReadApSettings()) {
			return getValue("LocalHotspotName", "musician" + mStrUUID);
		} else {
			return getValue("LocalHotspotName", "");
		}
	}

	public void setLocalHotspotName(String name) {
		setValue("LocalHotspotName", name);
	}

	/**
	 * The fallback is a fixed eight-character password used until setLocalHotspotPassword stores
	 * another.
	 */
	public String getLocalHotspotPassword() {
		return getValue("LocalHotspotPassword", "11111111");
	}

	public void setLocalHotspotPassword(String password) {
		setValue("LocalHotspotPassword", password);
	}

	/**
	 * Builds a six-hex-digit tag from three identifiers; the device id and SIM serial are read
	 * only when READ_PHONE_STATE is granted, and are empty strings otherwise.
	 */
	private String getMyIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
			tmDevice = "" + "";
		} else
			tmDevice = "" + tm.getDeviceId();
		if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
			tmSerial = "" + "";
		} else
			tmSerial = "" + tm.getSimSerialNumber();
		// The Android ID is read with no permission check; a null result also becomes "null"
		// through the string concatenation.
		androidId = ""
				+ Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		Log.i(TAG, "tmDevice:" + tmDevice + " tmSerial" + tmSerial + " androidId:"
				+ androidId);

		// one byte from each id hash: androidId, device id, sim serial
		int cnt = 0;
		// Masking with 0xff keeps only the low byte even when hashCode is negative, and three
		// 8-bit shifts fill at most 24 bits, so cnt stays non-negative.
		cnt = (cnt << 8) | (androidId.hashCode() & 0xff);
		cnt = (cnt << 8) | (tmDevice.hashCode() & 0xff);
		cnt = (cnt << 8) | (tmSerial.hashCode() & 0xff);

		// %06x pads with leading zeros: for example, low bytes 0x00, 0xab and 0x12 give cnt
		// 0x00ab12 and the text "00ab12".
		String strUUID = String.format("%06x", cnt);
		return strUUID;
	}
	
	public boolean getNoLongerShowLegal() {
		return getValue("NoLongerShowLegal", false);
	}

	public void setNoLongerShowLegal(boolean noNoLongerShowLegal) {
		setValue("NoLongerShowLegal", noNoLongerShowLegal);
	}

	public void setPairedDevices(JSONObject jsDevices)
	{
		// Calls toString on the argument, so it must not be null.
		setValue("PairedDevices", jsDevices.toString());
	}

	/**
	 * Same fallback as getWifiPasswords: unparsable text gives a new empty JSONObject rather than
	 * null.
	 */
	public JSONObject getPairedDevices()
	{
		JSONObject jsPairedDevices = null;
		try {
			String strPasswords = getValue("PairedDevices", "");
			jsPairedDevices = new JSONObject(strPasswords);
		}
		catch (JSONException e) {
			e.printStackTrace();
			jsPairedDevices = new JSONObject();
		}
		return jsPairedDevices;
	}

	public void setFirstConfigNetwork(JSONObject jsNetwork)
	{
		setValue("FirstConfigNetwork", jsNetwork.toString());
	}

	/**
	 * Returns an empty JSONObject when the stored text cannot be parsed, so callers should check
	 * for keys rather than for null.
	 */
	public JSONObject getFirstConfigNetwork()
	{
		JSONObject jsNetwork = null;
		try {
			String strNetwork = getValue("FirstConfigNetwork", "");
			jsNetwork = new JSONObject(strNetwork);
		}
		catch (JSONException e) {
			e.printStackTrace();
			jsNetwork = new JSONObject();
		}
		return jsNetwork;
	}

	public boolean getAudioSwitchButton() {
		// One of the few boolean settings whose fallback is true.
		return getValue("AudioSwitchButton", true);
	}

	public void setAudioSwitchButton(boolean enabled) {
		setValue("AudioSwitchButton", enabled);
	}

	public String getLastConnectDeviceName() {
		return getValue("LastConnectDeviceName", "");
	}

	public void setLastConnectDeviceName(String deviceName) {
		setValue("LastConnectDeviceName", deviceName);
	}

	/**
	 * Only a setter exists in this class for this key.
	 */
	public void setLastConnectDeviceMac(String mac) {
		setValue("LastConnectDeviceMac", mac);
	}

	public void setLastConnectDeviceNickName(String nickName) {
		setValue("LastConnectDeviceNickName", nickName);
	}

	public String getLastConnectDeviceNickName() {
		return getValue("LastConnectDeviceNickName", "");
	}

	public boolean getIsLastPhoneAsAp() {
		return getValue("IsLastPhoneAsAp", false);
	}

	public void setIsLastPhoneAsAp(boolean isLastPhoneAsAp) {
		setValue("IsLastPhoneAsAp", isLastPhoneAsAp);
	}

	public boolean getIsLastPhoneConnectWifi() {
		return getValue("IsLastPhoneConnectWifi", false);
	}

	public void setIsLastPhoneConnectWifi(boolean isLastPhoneConnectWifi) {
		setValue("IsLastPhoneConnectWifi", isLastPhoneConnectWifi);
	}

	public boolean getIsLastPhoneDirectConnectToDevice() {
		return getValue("IsLastPhoneDirectConnectToDevice", false);
	}

	public void setIsLastPhoneDirectConnectToDevice(boolean isDirectConnectToDevice) {
		setValue("IsLastPhoneDirectConnectToDevice", isDirectConnectToDevice);
	}

	public String getLastPhoneConnectWifiName() {
		return getValue("LastPhoneConnectWifiName", "");
	}

	public void setLastPhoneConnectWifiName(String wifiName) {
		setValue("LastPhoneConnectWifiName", wifiName);
	}

	public String getLastPhoneConnectWifiPassword() {
		return getValue("LastPhoneConnectWifiPassword", "");
	}

	public void setLastPhoneConnectWifiPassword(String wifiPassword) {
		setValue("LastPhoneConnectWifiPassword", wifiPassword);
	}

	public String getLastPhoneConnectWifiType() {
		return getValue("LastPhoneConnectWifiType", "");
	}

	public void setLastPhoneConnectWifiType(String wifiType) {
		setValue("LastPhoneConnectWifiType", wifiType);
	}

	public int getLocalProvinceCode() {
		return getValue("LocalProvinceCode", 0);
	}

	public void setLocalProvinceCode(int code) {
		setValue("LocalProvinceCode", code);
	}

	public long getLocalProvinceCodeUpdateTime() {
		// Long fallback 0L keeps the getValue overload for long; an int literal here would pick a
		// different overload.
		return getValue("LocalProvinceCodeUpdateTime", 0L);
	}

	public void setLocalProvinceCodeUpdateTime(long time) {
		setValue("LocalProvinceCodeUpdateTime", time);
	}

	public long getXiamiArtistUpdateTime() {
		return getValue("XiamiArtistUpdateTime", 0L);
	}

	public void setXiamiArtistUpdateTime(long time) {
		setValue("XiamiArtistUpdateTime", time);
	}

	/**
	 * The Xiami settings below come in pairs per category: a total with fallback 0 and a page
	 * number with fallback 1, so paging starts at page 1.
	 */
	public int getXiamiTotalChineseM() {
		return getValue("XiamiTotalChineseM", 0);
	}

	public void setXiamiTotalChineseM(int count) {
		setValue("XiamiTotalChineseM", count);
	}

	public int getXiamiPageChineseM() {
		return getValue("XiamiPageChineseM", 1);
	}

	public void setXiamiPageChineseM(int page) {
		setValue("XiamiPageChineseM", page);
	}

	public int getXiamiTotalChineseF() {
		return getValue("XiamiTotalChineseF", 0);
	}

	public void setXiamiTotalChineseF(int count) {
		setValue("XiamiTotalChineseF", count);
	}

	public int getXiamiPageChineseF() {
		return getValue("XiamiPageChineseF", 1);
	}

	public void setXiamiPageChineseF(int page) {
		setValue("XiamiPageChineseF", page);
	}

	public int getXiamiTotalChineseB() {
		return getValue("XiamiTotalChineseB", 0);
	}

	public void setXiamiTotalChineseB(int count) {
		setValue("XiamiTotalChineseB", count);
	}

	public int getXiamiPageChineseB() {
		return getValue("XiamiPageChineseB", 1);
	}

	public void setXiamiPageChineseB(int page) {
		setValue("XiamiPageChineseB", page);
	}

	public int getXiamiTotalEnglishM() {
		return getValue("XiamiTotalEnglishM", 0);
	}

	public void setXiamiTotalEnglishM(int count) {
		setValue("XiamiTotalEnglishM", count);
	}

	public int getXiamiPageEnglishM() {
		return getValue("XiamiPageEnglishM", 1);
	}

	public void setXiamiPageEnglishM(int page) {
		setValue("XiamiPageEnglishM", page);
	}

	public int getXiamiTotalEnglishF() {
		return getValue("XiamiTotalEnglishF", 0);
	}

	public void setXiamiTotalEnglishF(int count) {
		setValue("XiamiTotalEnglishF", count);
	}

	public int getXiamiPageEnglishF() {
		return getValue("XiamiPageEnglishF", 1);
	}

	public void setXiamiPageEnglishF(int page) {
		setValue("XiamiPageEnglishF", page);
	}

	public int getXiamiTotalEnglishB() {
		return getValue("XiamiTotalEnglishB", 0);
	}

	public void setXiamiTotalEnglishB(int count) {
		setValue("XiamiTotalEnglishB", count);
	}

	public int getXiamiPageEnglishB() {
		return getValue("XiamiPageEnglishB", 1);
	}

	public void setXiamiPageEnglishB(int page) {
		setValue("XiamiPageEnglishB", page);
	}

	public int getXiamiTotalJapaneseM() {
		return getValue("XiamiTotalJapaneseM", 0);
	}

	public void setXiamiTotalJapaneseM(int count) {
		setValue("XiamiTotalJapaneseM", count);
	}

	public int getXiamiPageJapaneseM() {
		return getValue("XiamiPageJapaneseM", 1);
	}

	public void setXiamiPageJapaneseM(int page) {
		setValue("XiamiPageJapaneseM", page);
	}

	public int getXiamiTotalJapaneseF() {
		return getValue("XiamiTotalJapaneseF", 0);
	}

	public void setXiamiTotalJapaneseF(int count) {
		setValue("XiamiTotalJapaneseF", count);
	}

	public int getXiamiPageJapaneseF() {
		return getValue("XiamiPageJapaneseF", 1);
	}

	public void setXiamiPageJapaneseF(int page) {
		setValue("XiamiPageJapaneseF", page);
	}

	public int getXiamiTotalJapaneseB() {
		return getValue("XiamiTotalJapaneseB", 0);
	}

	public void setXiamiTotalJapaneseB(int count) {
		setValue("XiamiTotalJapaneseB", count);
	}

	public int getXiamiPageJapaneseB() {
		return getValue("XiamiPageJapaneseB", 1);
	}

	public void setXiamiPageJapaneseB(int page) {
		setValue("XiamiPageJapaneseB", page);
	}

	public int getXiamiTotalKoreaM() {
		return getValue("XiamiTotalKoreaM", 0);
	}

	public void setXiamiTotalKoreaM(int count) {
		setValue("XiamiTotalKoreaM", count);
	}

	public int getXiamiPageKoreaM() {
		return getValue("XiamiPageKoreaM", 1);
	}

	public void setXiamiPageKoreaM(int page) {
		setValue("XiamiPageKoreaM", page);
	}

	public int getXiamiTotalKoreaF() {
		return getValue("XiamiTotalKoreaF", 0);
	}

	public void setXiamiTotalKoreaF(int count) {
		setValue("XiamiTotalKoreaF", count);
	}

	public int getXiamiPageKoreaF() {
		return getValue("XiamiPageKoreaF", 1);
	}

	public void setXiamiPageKoreaF(int page) {
		setValue("XiamiPageKoreaF", page);
	}

	public int getXiamiTotalKoreaB() {
		return getValue("XiamiTotalKoreaB", 0);
	}

	public void setXiamiTotalKoreaB(int count) {
		setValue("XiamiTotalKoreaB", count);
	}

	public int getXiamiPageKoreaB() {
		return getValue("XiamiPageKoreaB", 1);
	}

	public void setXiamiPageKoreaB(int page) {
		setValue("XiamiPageKoreaB", page);
	}

	/**
	 * The key text comes from a string resource, so reading and writing need mContext and both
	 * must resolve the same resource id.
	 */
	public void setIsVipVersion(boolean isVipVersion){
		setValue(mContext.getString(R.string.appconfig_isvipversion),isVipVersion);
	}

	public boolean getIsVipVersion(){
		return getValue(mContext.getString(R.string.appconfig_isvipversion), false);
	}

	/**
	 * Like the VIP flag, the key is resolved from resources on every call.
	 */
	public void setHifiQuality(boolean isHifi){
		setValue(mContext.getString(R.string.appconfig_makemusic_quality),isHifi);
	}

	public boolean getHifiQuality(){
		return getValue(mContext.getString(R.string.appconfig_makemusic_quality),false);
	}

	/**
	 * Gson turns the whole list into one JSON string under this key; getEqSelfDefine reads it
	 * back.
	 */
	public void setEqSelfDefine(EqSaveValueList list) {
		setValue("EqSelfDefine", mGson.toJson(list));
	}

	/**
	 * Any exception during parsing is printed, and a null result is replaced by a new list with an
	 * empty eqs list, so callers can iterate without a null check.
	 */
	public EqSaveValueList getEqSelfDefine() {
		EqSaveValueList res = null;
		try {
			String str = getValue("EqSelfDefine", "");
			res = mGson.fromJson(str, EqSaveValueList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			res = new EqSaveValueList();
			res.setEqs(new ArrayList<>());
		}
		return res;
	}

	/**
	 * Writes the second custom EQ set under its own key, kept apart from "EqSelfDefine".
	 */
	public void setEqSelfDefine2(EqSaveValueList list) {
		setValue("EqSelfDefine2", mGson.toJson(list));
	}

	/**
	 * Same read-and-fallback steps as getEqSelfDefine, only for the "EqSelfDefine2" key.
	 */
	public EqSaveValueList getEqSelfDefine2() {
		EqSaveValueList res = null;
		try {
			String str = getValue("EqSelfDefine2", "");
			res = mGson.fromJson(str, EqSaveValueList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			res = new EqSaveValueList();
			res.setEqs(new ArrayList<>());
		}
		return res;
	}

	/**
	 * Writes the first OEM preset list under its own key, kept apart from the custom sets.
	 */
	public void setEqOem1(EqSaveValueList list) {
		setValue("EqOem1", mGson.toJson(list));
	}

	/**
	 * Parse failure or a null result yields a list with empty eqs, as in the custom EQ getters.
	 */
	public EqSaveValueList getEqOem1() {
		EqSaveValueList res = null;
		try {
			String str = getValue("EqOem1", "");
			res = mGson.fromJson(str, EqSaveValueList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			res = new EqSaveValueList();
			res.setEqs(new ArrayList<>());
		}
		return res;
	}

	public void setEqOem2(EqSaveValueList list) {
		setValue("EqOem2", mGson.toJson(list));
	}

	/**
	 * Same fallback steps as getEqOem1, but for the "EqOem2" key.
	 */
	public EqSaveValueList getEqOem2() {
		EqSaveValueList res = null;
		try {
			String str = getValue("EqOem2", "");
			res = mGson.fromJson(str, EqSaveValueList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			res = new EqSaveValueList();
			res.setEqs(new ArrayList<>());
		}
		return res;
	}

	public String getLineinMode() {
		return getValue("LineinMode", "");
	}

	public void setLineinMode(String LineinMode) {
		setValue("LineinMode", LineinMode);
	}

	public boolean getIsScreenWakeLock() {
		return getValue("IsScreenWakeLock", false);
	}

	public void setIsScreenWakeLock(boolean isScreenWakeLock) {
		setValue("IsScreenWakeLock", isScreenWakeLock);
	}

	public boolean getIsConnectDeviceEver() {
		return getValue("IsConnectDeviceEver", false);
	}

	public void setIsConnectDeviceEver(boolean isConnected) {
		setValue("IsConnectDeviceEver", isConnected);
	}

	public boolean getIsNeverRemindHifiInvalid() {
		return getValue("IsNeverRemindHifiInvalid", false);
	}

	public void setIsNeverRemindHifiInvalid(boolean isNeverRemindHifiInvalid) {
		setValue("IsNeverRemindHifiInvalid", isNeverRemindHifiInvalid);
	}

	/**
	 * Gson parse errors are caught and printed; a null outcome is replaced by a list whose inner
	 * list is empty, never null.
	 */
	public HifiUnfinishedRenewList getHifiUnfinishedRenewList() {
		HifiUnfinishedRenewList res = null;
		try {
			String str = getValue("HifiUnfinishedRenewList", "");
			res = mGson.fromJson(str, HifiUnfinishedRenewList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			res = new HifiUnfinishedRenewList();
			res.setList(new ArrayList<>());
		}
		return res;
	}

	/**
	 * Stores the whole renew list as one JSON string, so a caller must write back the full list
	 * after changing any entry.
	 */
	public void setHifiUnfinishedRenewList(HifiUnfinishedRenewList hifiUnfinishedRenewList) {
		setValue("HifiUnfinishedRenewList", mGson.toJson(hifiUnfinishedRenewList));
	}

	public String getAfterMarketPhone() {
		// The fallback is a fixed string returned until setAfterMarketPhone stores another number.
		return getValue("AfterMarketPhone", "4000000000");
	}

	public void setAfterMarketPhone(String phone) {
		setValue("AfterMarketPhone", phone);
	}

	/**
	 * Same recovery as getHifiUnfinishedRenewList: a failed or null parse gives an empty list.
	 */
	public HifiRenewStatusList getHifiRenewStatusList() {
		HifiRenewStatusList res = null;
		try {
			String str = getValue("HifiRenewStatusList", "");
			res = mGson.fromJson(str, HifiRenewStatusList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == null) {
			res = new HifiRenewStatusList();
			res.setList(new ArrayList<>());
		}
		return res;
	}

	/**
	 * Replaces the stored JSON in full; entries left out of the argument are not kept.
	 */
	public void setHifiRenewStatusList(HifiRenewStatusList hifiRenewStatusList) {
		setValue("HifiRenewStatusList", mGson.toJson(hifiRenewStatusList));
	}

	public boolean getIsBoardSupportHifi() {
		return getValue("IsBoardSupportHifi", false);
	}

	public void setIsBoardSupportHifi(boolean isBoardSupportHifi) {
		setValue("IsBoardSupportHifi", isBoardSupportHifi);
	}

	public String getHifiDefaultQulity() {
		// The key and fallback keep their spelling as written; a key with corrected spelling would
		// not find the values already saved.
		return getValue("HifiDefaultQulity", "streamQuality");
	}

	public void setHifiDefaultQulity(String defaultQulity) {
		setValue("HifiDefaultQulity", defaultQulity);
	}

	public int getSearchFilter() {
		return getValue("SearchFilter", 0);
	}

	public void setSearchFilter(int filter) {
		setValue("SearchFilter", filter);
	}

	/**
	 * Supplies "setting" to AppConfigBase as the save name for every key in this class; changing
	 * it would mean values written under the old name are not read back.
	 */
	@Override
	protected String getSaveFileName() {
		return "setting";
	}
}
