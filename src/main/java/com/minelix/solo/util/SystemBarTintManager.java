/*
 * Subclass of the systembartint library's manager that adds nothing and only passes the activity
 * on.
 */
package com.minelix.solo.util;

import android.app.Activity;

/**
 * 透明状态栏/导航栏着色，用的是 systembartint 库
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager
{
	public SystemBarTintManager(Activity activity)
	{
		super(activity);
	}
}
