/*
 * Points the Upgrade superclass at a fixed version file, ver.json, under an internal firmware path
 * on the same host UpgradeDevice uses; everything else comes from Upgrade.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Handler;

public class UpgradeInternal extends Upgrade {
	@SuppressWarnings("unused")
	private static final String TAG = "UpgradeInternal";

	public UpgradeInternal(Context context, Handler handler) {
		super(context, handler);
	}
	
	@Override
	protected String getVersionFile() {
		return "ver.json";
	}

	@Override
	protected String getHostIp() {
		return "upgrade-server.example";
	}

	@Override
	protected String getPath() {
		return "/firmware/gha8/internal/";
	}
}
