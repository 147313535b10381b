/*
 * Turns a Drawable into a Bitmap, reusing a BitmapDrawable's own bitmap when it has one and
 * otherwise rendering into a new ARGB_8888 bitmap.
 */
package com.minelix.library.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ChGraphic {
	/**
	 * BitmapDrawable 直接取其位图，其他 Drawable 按固有尺寸画到新位图上（无固有尺寸时 1x1）
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// The bitmap returned here is the drawable's own object, so recycling it also affects the
		// drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable keeps these new bounds after the method returns.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
