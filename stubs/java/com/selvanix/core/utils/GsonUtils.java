// Stand-in for the online music service SDK's Gson helper (not obtainable): written from its callers
// in this project; ApiService parses the replacement server's replies with it.
package com.selvanix.core.utils;

import com.google.gson.Gson;

public class GsonUtils {
	public static Gson createGson() {
		return new Gson();
	}
}
