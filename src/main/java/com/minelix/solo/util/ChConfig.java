/*
 * Holds app-wide build and test switches. The final flags are fixed at compile time, while the
 * non-final ones can change at run time, two of them through reloadConfig.
 */
package com.minelix.solo.util;


public class ChConfig {
	public static final int VOLUME_LEVEL_MAX = 30;
	

	public static boolean TEST_ShowIp = false;
	public static boolean TEST_PaySmall = false;
	
	
	public static final boolean TEST_NoAutoSetAp = true;
	
	public static final boolean TEST_NoQrCode = true ; // QR
	

	public static final boolean TEST_NoJump =  false;
	public static final boolean TEST_DirectGoToMain = false;
	public static final boolean TEST_NoWriteConfig = false;
	public static final boolean TEST_RecoverPlaylist = false;
	public static final boolean TEST_NoRemenberLastTime = false;
	public static final boolean TEST_NoAutoReconnect = false;
	public static final boolean TEST_UseDirectConnect = false;
	public static final boolean TEST_NoOpenLineinPlayThread = false;  //default false
	
	public static final boolean TEST_AlwaysShowGuide = false;

	public static final boolean TEST_HasServerMessage = false;

	public static final boolean TEST_ForceDeviceUpgrade = false;

	public static final boolean CheckUpgradeFirst = true;  // defalut true

	public static final boolean HifiIgnoreFee = false;  //default false
	public static final boolean HifiRefreshPlayurl = false;

	public static boolean ForceApNoPassword = false;
	public static boolean NerverUpgrade = false;
	
	public static String HifiTestDeviceName = "vendorTest";
	
	public static boolean TEST_HifiUseTestAccount = false;
	
	/**
	 * Reads TestConfig once; when it is disabled, both TEST_ShowIp and TEST_PaySmall are set to
	 * false, so values from an earlier reload do not survive.
	 */
	public static void reloadConfig() {
		TestConfig testConfig = new TestConfig();
        boolean isEnable = testConfig.getEnable();
		if(isEnable) {
			TEST_ShowIp = testConfig.getShowIp();
		} else {
			TEST_ShowIp = false;
		}
		
		if(isEnable) {
			// TEST_PaySmall takes its value from the test-account setting, not from a setting of
			// its own.
			TEST_PaySmall = testConfig.getHifiUseTestAccount();
		} else {
			TEST_PaySmall = false;
		}
	}
}
