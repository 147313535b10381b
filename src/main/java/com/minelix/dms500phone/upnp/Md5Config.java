/*
 * Configuration store that gives AppConfigBase "md5" as its save file name.
 */
package com.minelix.dms500phone.upnp;

import android.content.Context;

import com.minelix.library.file.AppConfigBase;

public class Md5Config extends AppConfigBase {
	private static final String TAG = "Md5Config";

	public Md5Config(Context context) {
		super(context);
	}

	@Override
	protected String getSaveFileName() {
		return "md5";
	}
}
