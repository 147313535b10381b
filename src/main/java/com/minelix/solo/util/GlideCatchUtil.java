/*
 * Clears Glide's disk image cache away from the main thread and reports the size of its cache
 * folder in the settings page's format.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.minelix.solo.fragment.SettingsFragment;

import java.io.File;

/**
 * Glide 图片磁盘缓存: 清除和统计大小
 */
public class GlideCatchUtil
{
	private static GlideCatchUtil mInstance;

	public static GlideCatchUtil getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new GlideCatchUtil();
		}
		return mInstance;
	}

	/**
	 * Glide 只允许在后台线程清磁盘缓存，主线程调用时另起线程
	 */
	public void clearImageDiskCache(final Context context)
	{
		// Compares loopers to detect the main thread; on any other thread the clear runs inline
		// and blocks the caller until done.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Glide.get(context).clearDiskCache();
				}
			}).start();
		}
		else
		{
			Glide.get(context).clearDiskCache();
		}
	}

	/**
	 * 缓存目录大小，格式同设置页
	 */
	public String getCacheSize(Context context) throws Exception
	{
		// Glide 的缓存目录(尚未缓存图片时也先建好, 空目录大小为 0)
		File dir = Glide.getPhotoCacheDir(context);
		// Exceptions from the settings page's size helpers pass on to the caller.
		return SettingsFragment.getFormatSize(SettingsFragment.getFolderSize(dir));
	}
}
