// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; the service itself is not reachable, so nothing here returns service data.
package com.selvanix.core.utils;

import com.google.gson.Gson;

public class GsonUtils {
	public static Gson createGson() {
		return new Gson();
	}
}
