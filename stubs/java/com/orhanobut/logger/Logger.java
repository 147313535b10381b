/*
 * Stand-in for the Logger 1.x library (com.orhanobut.logger), written from this project's callers
 * (solo.App, solo.util.L): init().methodCount(n), e(String) and json(String), logged through
 * android.util.Log with the n calling methods after the message.
 */
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
	/**
	 * Every message is logged under this fixed tag, followed by plain stack lines; the library
	 * instead frames each message in a bordered box.
	 */
	private static final String TAG = "Logger";
	private static final Settings SETTINGS = new Settings();

	private Logger() {
	}

	public static Settings init() {
		return SETTINGS;
	}

	public static void e(String message) {
		Log.e(TAG, message + callers());
	}

	public static void json(String json) {
		if (json == null || json.trim().isEmpty()) {
			Log.d(TAG, "Empty/Null json content");
			return;
		}
		String text = json.trim();
		try {
			if (text.startsWith("{")) {
				text = new JSONObject(text).toString(2);
			} else if (text.startsWith("[")) {
				text = new JSONArray(text).toString(2);
			}
			Log.d(TAG, text + callers());
		} catch (JSONException e) {
			Log.e(TAG, "Invalid Json: " + text + callers());
		}
	}

	// 调用方法栈（methodCount 层）
	private static String callers() {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (StackTraceElement el : new Throwable().getStackTrace()) {
			if (n >= SETTINGS.mMethodCount) {
				break;
			}
			if (el.getClassName().equals(Logger.class.getName())) {
				continue;
			}
			sb.append("\n  at ").append(el);
			n++;
		}
		return sb.toString();
	}

	public static final class Settings {
		int mMethodCount = 2;

		public Settings methodCount(int methodCount) {
			mMethodCount = Math.max(0, methodCount);
			return this;
		}
	}
}
