/*
 * Builds an upgrade query from a device's identity fields and parses the server's JSON reply into
 * a list of firmware entries. setUpgradeDeviceParam, or the single setters, must fill the fields
 * before getVersionFile runs, since a field still unset is sent as the text null.
 * processVersionJson empties mDeviceAppInfoList and refills it from the reply's DeviceApp array,
 * so the list holds only the latest parse. The host, path and encoding overrides return fixed
 * values.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Handler;

import com.minelix.ams501lib.communicate.data.DeviceInfo2;
import com.minelix.library.basis.Log;
import com.minelix.library.util.ToDigit;
import com.minelix.library.util.UpgradeBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeDevice extends UpgradeBase {
	private static final String TAG = "UpgradeDevice";

	/**
	 * Kept as the raw text passed in, such as "3.0", and sent unchanged apart from URL encoding.
	 */
	String mHardwareVersion;		// 硬件版本号
	/**
	 * Span of device type numbers from one item of the deviceType string; a single number gives
	 * min equal to max, so "101" gives 101..101.
	 */
	public class DeviceTypeRange {
		public int max;
		public int min;
		public DeviceTypeRange(int min, int max) {
			this.max = max;
			this.min = min;
		}
	}
	/**
	 * One entry of the reply's DeviceApp array, with its dotted version strings split into integer
	 * parts by processVersionJson.
	 */
	public class DeviceAppInfo {
		public ArrayList<DeviceTypeRange> deviceTypeList;	// 设备类型
		public String deviceTypeName;		// 设备名称
		public int hardwareVersionH;		// 硬件版本号 "3.0",表示为3(H)
		public int hardwareVersionL;		// 硬件版本号 "3.1",表示为1(L)	
		public int softwareVersionH;		// 软件版本号 "8.2.0",表示为:8(H)
		public int softwareVersionM;		// 软件版本号 "8.2.1",表示为:2(M)
		public int softwareVersionL;		// 软件版本号 "8.2.0",表示为:0(L)
		public String description;			// 描述
		
		@Override
		public String toString() {
			// deviceTypeList prints through ArrayList's toString, and DeviceTypeRange has no
			// toString of its own, so each range shows as the default object text.
			return "DeviceAppInfo[" + "deviceType:" + deviceTypeList
				+ ",deviceTypeName:" + deviceTypeName
				+ ",hardwareVersion:" + hardwareVersionH + "." + hardwareVersionL
				+ ",softwareVersion:" + softwareVersionH + "." + softwareVersionM + "." + softwareVersionL
				+ ",description:" + description
				+ ",]";
		}
	}
	/**
	 * Filled only by processVersionJson, which clears it first; callers read it directly after a
	 * successful check.
	 */
	public ArrayList<DeviceAppInfo> mDeviceAppInfoList = new ArrayList<DeviceAppInfo>();


	public UpgradeDevice(Context context, Handler handler) {
		super(context, handler);
	}
	
	// 使用该接口设置成员变量
	public void setUpgradeDeviceParam(DeviceInfo2 deviceInfo2)
	{
		// Copies six fields of deviceInfo2, which must be non-null, into the query parameters;
		// joining hardwaretype with "" turns whatever value it holds into its text form.
		setDeviceNo(deviceInfo2.devicename);
		setmSerialNo(deviceInfo2.serialnumber);
		setBoardVersion(deviceInfo2.softwareversion);
		setmHardwareVersion(deviceInfo2.hardwareversion);
		setmKernelVersion(deviceInfo2.kernelversion);
		setHardwareType("" + deviceInfo2.hardwaretype);


	}
	
	String boardVersion;
	public void setBoardVersion(String boardVersion){
		this.boardVersion = boardVersion;
	}
	
	String deviceNo;
	public void setDeviceNo(String deviceNo){
		this.deviceNo = deviceNo;
	}
	
	String mSerialNo;
	public String getmSerialNo() {
		return mSerialNo;
	}

	public void setmSerialNo(String mSerialNo) {
		this.mSerialNo = mSerialNo;
	}

	/**
	 * 内核版本号
	 */
	String mKernelVersion;

	public String getmKernelVersion() {
		return mKernelVersion;
	}

	public void setmKernelVersion(String mKernelVersion) {
		this.mKernelVersion = mKernelVersion;
	}

	public String getmHardwareVersion() {
		return mHardwareVersion;
	}

	public void setmHardwareVersion(String mHardwareVersion) {
		this.mHardwareVersion = mHardwareVersion;
	}


	/**
	 * 硬件类型
	 */
	String hardwareType;
	public void setHardwareType(String hardwareType) {
		this.hardwareType = hardwareType;
	}

	/**
	 * Falls back to the unencoded text if UTF-8 is reported as unsupported, so a value is still
	 * returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	@Override
	protected String getVersionFile() {

		// Values are URL encoded as UTF-8 before they are appended. A field that was never set is
		// sent as the text null.
		String path = "device_upgrade.php?deviceNo=" + encodeParam(deviceNo);
		// Parameters follow deviceNo in a fixed order; deviceNo "A 1" and serialNo "x&y" give
		// device_upgrade.php?deviceNo=A+1&serialNo=x%26y and so on.
		path += ("&serialNo=" + encodeParam(mSerialNo));
		path += ("&boardVersion=" + encodeParam(boardVersion));
		path += ("&kernelVersion=" + encodeParam(mKernelVersion));
		path += ("&hardwareVersion=" + encodeParam(mHardwareVersion));
		path += ("&hardwareType=" + encodeParam(hardwareType));

		return path;
	}
	
	@Override
	protected boolean processVersionJson(JSONObject json) {
		boolean res = false;
		// Cleared before parsing, so after a failure partway the list keeps only the entries
		// parsed before it and the method returns false.
		mDeviceAppInfoList.clear();
		try {
			// getJSONArray and getString throw when a key is missing, which jumps to the catch
			// below; every key read here is required in every entry.
			JSONArray deviceAppListObj = json.getJSONArray("DeviceApp");
            for (int i = 0; i < deviceAppListObj.length(); i++) {
            	JSONObject deviceAppObj = deviceAppListObj.getJSONObject(i);
            	DeviceAppInfo deviceAppInfo = new DeviceAppInfo();
            	deviceAppInfo.description = deviceAppObj.getString("description");
            	// deviceType: 100、101、102、104-106
            	String deviceType = deviceAppObj.getString("deviceType");
            	// deviceTypeList:ArrayList<DeviceTypeRange>
            	ArrayList<DeviceTypeRange> list = new ArrayList<DeviceTypeRange>();
            	// Items are split on the full-width 、 character: "100、101、104-106" yields ranges
            	// 100..100, 101..101 and 104..106.
            	String [] parts = deviceType.split("、");
            	if (parts != null && parts.length >= 1) {
        			for (int index = 0; index < parts.length; index ++) {
        				String range = parts[index];
        				// A hyphen splits an item into min and max; any third part, as in "1-2-3",
        				// is ignored.
        				String [] bounds = range.split("-");
        				if (bounds != null && bounds.length >= 2) {
        					list.add(this.new DeviceTypeRange(ToDigit.toInt(bounds[0], 0), ToDigit.toInt(bounds[1], 0)));
        				} else {
        					// An item with no hyphen becomes a range whose min and max are the
        					// same number.
        					list.add(this.new DeviceTypeRange(ToDigit.toInt(range, 0), ToDigit.toInt(range, 0)));
        				}
        			}
            	}
            	deviceAppInfo.deviceTypeList = list;
            	deviceAppInfo.deviceTypeName = deviceAppObj.getString("deviceTypeName");
            	// hardwareversion: 3.1
            	String hardwareversion = deviceAppObj.getString("hardwareversion");
            	// The hardware version must contain a dot: "3.1" gives H 3 and L 1, while "3"
            	// makes substring throw and the whole parse return false.
            	int point = hardwareversion.indexOf(".");
            	deviceAppInfo.hardwareVersionH = Integer.parseInt(hardwareversion.substring(0, point));
            	deviceAppInfo.hardwareVersionL = Integer.parseInt(hardwareversion.substring(point + 1, hardwareversion.length()));
            	// softVersion: 5.1.0
            	String softVersion = deviceAppObj.getString("softversion");
            	point = softVersion.indexOf("."); 	
            	if (point != -1) {
                	deviceAppInfo.softwareVersionH = Integer.parseInt(softVersion.substring(0, point));
                	point ++;
                	int point2 = softVersion.indexOf(".", point);
                	if (point2 != -1) {
                    	deviceAppInfo.softwareVersionM = Integer.parseInt(softVersion.substring(point, point2));
                    	point2 ++;
                    	deviceAppInfo.softwareVersionL = Integer.parseInt(softVersion.substring(point2 , softVersion.length()));                		
                	} else {
                    	deviceAppInfo.softwareVersionM = Integer.parseInt(softVersion.substring(point, softVersion.length()));
                    	deviceAppInfo.softwareVersionL = 0;                		                		
                	}
            	} else {
            		// 5
                	deviceAppInfo.softwareVersionH = Integer.parseInt(softVersion);
                	deviceAppInfo.softwareVersionM = 0;
                	deviceAppInfo.softwareVersionL = 0;
            	}          	
            	mDeviceAppInfoList.add(deviceAppInfo);
            }
            // Reached only after every entry parsed; any exception above skips it and the method
            // returns false.
            res = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
        return res;
	}

	@Override
	protected String getHostIp() {
		// The same host that UpgradeInternal returns.
		return "upgrade-server.example";
	}

	@Override
	protected String getPath() {
		return "/if/gha8/";
	}

	@Override
	protected String getEncoding() {
		return "utf-8";
	}
}
