/*
 * Converts dp to pixels with rounding to nearest: 10 dp at density 1.5 gives 15 px.
 */
package com.minelix.solo.util;

import android.content.Context;

/**
 * 设备屏幕相关换算
 */
public class DeviceUtils
{
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
