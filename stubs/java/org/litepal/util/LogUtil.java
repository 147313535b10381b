/*
 * Stand-in for LitePal's LogUtil (org.litepal.util), written from this project's callers
 * (DeviceFolderListFragment, PhoneFolderListFragment): d(tag, msg) through android.util.Log.
 */
package org.litepal.util;

import android.util.Log;

public final class LogUtil {
	private LogUtil() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
