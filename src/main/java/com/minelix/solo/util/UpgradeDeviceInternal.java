/*
 * Reuses UpgradeDevice's query building and JSON parsing unchanged; its getEncoding override
 * returns the same "utf-8" as the parent.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Handler;

public class UpgradeDeviceInternal extends UpgradeDevice {
	@SuppressWarnings("unused")
	private static final String TAG = "UpgradeDeviceInternal";

	public UpgradeDeviceInternal(Context context, Handler handler) {
		super(context, handler);
	}
	
	@Override
	protected String getEncoding() {
		return "utf-8";
	}

}
