/*
 * Helpers that check whether the GPS or network location provider is on and that open the system
 * location settings screen.
 */
package com.minelix.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtil {
	/**
	 * 定位服务是否打开（GPS 或网络定位任一打开即可）
	 */
	public static boolean isGpsOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 打开系统的定位设置界面
	 */
	public static void openGpsSettings(Activity activity) {
		if (activity == null) {
			return;
		}
		// Takes an Activity because starting an activity from a non-Activity Context without
		// FLAG_ACTIVITY_NEW_TASK throws.
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
