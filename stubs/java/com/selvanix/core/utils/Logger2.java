// Stand-in for the online music service SDK's logger (not obtainable): written from its callers in
// this project; it writes to the Android log.
package com.selvanix.core.utils;

public class Logger2 {
	public static void w(String msg) {
		android.util.Log.w("Logger2", msg);
	}
}
