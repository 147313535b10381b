// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; the service itself is not reachable, so nothing here returns service data.
package com.selvanix.core.utils;

public class Logger2 {
	public static void w(String msg) {
		android.util.Log.w("Logger2", msg);
	}
}
