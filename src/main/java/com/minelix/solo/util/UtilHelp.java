/*
 * Static helpers for the UI. blurBitmap shrinks a bitmap and smooths it with repeated
 * one-dimensional box blurs from boxBlur. The other methods wrap single calls: screen metrics, the
 * debug flag, the external storage path, volume mapping, a file picker dialog, song format text
 * and IPv4 text.
 */
package com.minelix.solo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.minelix.dms500phone.VolumeShowDialog;
import com.minelix.library.mpd.data.Song;
import com.minelix.solo.fragment.BaseDialogFragment;
import com.minelix.solo.fragment.SelectFileDialogFragment;

import java.util.Locale;

/**
 * 界面常用的小工具: 模糊背景图、屏幕尺寸、音量换算、选文件对话框等
 */
public class UtilHelp
{
	/**
	 * 模糊图片(作背景用): 缩小8倍后做三遍方框模糊，返回新图，原图不变
	 */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		// One eighth of each side, at least one pixel; for example, 100x9 becomes 12x1.
		int w = Math.max(1, bitmap.getWidth() / 8);
		int h = Math.max(1, bitmap.getHeight() / 8);
		// copy gives a mutable ARGB_8888 bitmap so setPixels can write it; the caller's bitmap is
		// never written.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// Repeating a horizontal-then-vertical box blur three times approaches a Gaussian blur.
		for (int pass = 0; pass < 3; pass++)
		{
			boxBlur(pixels, w, h, 2, true);
			boxBlur(pixels, w, h, 2, false);
		}
		small.setPixels(pixels, 0, w, 0, 0, w, h);
		return small;
	}

	/**
	 * 一维方框模糊(按行或按列)，每个分量取半径 r 内的平均值
	 */
	private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal)
	{
		// lines is the number of rows or columns to blur, and len is the number of pixels in each.
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// out buffers one line so every average reads only the unblurred values of that line
		// before they are written back.
		int[] out = new int[len];
		for (int line = 0; line < lines; line++)
		{
			for (int i = 0; i < len; i++)
			{
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so border pixels average fewer samples; with
				// r=2 and i=0, k runs 0..2 and n=3.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++)
				{
					int p = pixels[horizontal ? line * w + k : k * w + line];
					// The unsigned shift keeps alpha within 0..255 even when p is negative because
					// the alpha byte is high.
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Integer division truncates, so each channel stays within 0..255.
				out[i] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
			for (int i = 0; i < len; i++)
			{
				pixels[horizontal ? line * w + i : i * w + line] = out[i];
			}
		}
	}

	public static DisplayMetrics getScreenMetrics(Context context)
	{
		return context.getResources().getDisplayMetrics();
	}

	public static Drawable bitmapToDrawble(Context context, Bitmap bitmap)
	{
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height)
	{
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static boolean isApkDebugable(Context context)
	{
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * 设备音量(0-100)换算成音量条的值(0-30)
	 */
	public static int mapVolumeValueToViewValue(int value)
	{
		return VolumeShowDialog.mapVolumeValueToViewValue(value);
	}

	/**
	 * SD卡根目录，没有SD卡时返回 ""
	 */
	public static String getSDPath()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Returns an empty string, not null, when external storage is not mounted.
		return "";
	}

	public static BaseDialogFragment createSelectFileDialog(String title, String path, Context context,
			SelectFileDialogFragment.ISelectFileDialog listener, String suffix)
	{
		SelectFileDialogFragment dialog = new SelectFileDialogFragment();
		// initData hands the title, starting path, listener and suffix to the dialog before it is
		// shown.
		dialog.initData(title, path, listener, suffix);
		return dialog;
	}

	/**
	 * 歌曲格式(大写扩展名，如 "MP3")，不是音乐文件时返回 ""，从不返回 null
	 */
	public static String getSongFormat(Song song)
	{
		if (song == null || song.filePostfix == null)
		{
			return "";
		}
		// The suffix is checked with a leading dot added, so "mp3" is tested as ".mp3".
		if (!MusicSuffix.isMusicFile("." + song.filePostfix))
		{
			return "";
		}
		// Locale.US keeps upper-casing independent of the device language.
		return song.filePostfix.toUpperCase(Locale.US);
	}

	public static String intToIp(int ip)
	{
		// The lowest byte comes first; for example, 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
