/*
 * Uses the base URL unchanged as the final request URL and throws when no base URL was set.
 */
package com.minelix.solo.ximalaya.util;

import com.minelix.library.network.HttpUtilHeadBase;

public class XmHttpUtil extends HttpUtilHeadBase {
	private static final String TAG = "XmHttpUtil";

	public String generatorUrl() throws Exception {
		if (mUrlBase == null) {
			throw new Exception("网址为空");
		}
		return mUrlBase;
	}
}
