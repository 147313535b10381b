/*
 * Subclasses supply only the file name. The preferences object is opened once, on first use, and
 * shared by all typed getters and setters, each of which reads or writes a single key.
 */
package com.minelix.library.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按保存文件名分开的键值配置，存放在同名的 SharedPreferences 里。
 */
public abstract class AppConfigBase {
	protected Context mContext;
	private SharedPreferences mPreferences;

	public AppConfigBase(Context context) {
		// getSaveFileName is not called here, so subclass fields set after super() are ready by
		// the first read or write.
		mContext = context;
	}

	/**
	 * 保存文件名，同名的配置共用一份数据
	 */
	protected abstract String getSaveFileName();

	// 第一次读写时才打开，子类的 getSaveFileName 可用到自己的字段
	private synchronized SharedPreferences getPreferences() {
		if (mPreferences == null) {
			// MODE_PRIVATE keeps the file readable only by this app.
			mPreferences = mContext.getSharedPreferences(getSaveFileName(), Context.MODE_PRIVATE);
		}
		return mPreferences;
	}

	public String getValue(String key, String def) {
		return getPreferences().getString(key, def);
	}

	public void setValue(String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a following
		// getValue already sees the new value.
		getPreferences().edit().putString(key, value).apply();
	}

	/**
	 * Reading a key stored with a different type throws ClassCastException from SharedPreferences.
	 */
	public int getValue(String key, int def) {
		return getPreferences().getInt(key, def);
	}

	public void setValue(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public boolean getValue(String key, boolean def) {
		return getPreferences().getBoolean(key, def);
	}

	public void setValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public long getValue(String key, long def) {
		return getPreferences().getLong(key, def);
	}

	public void setValue(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}
}
