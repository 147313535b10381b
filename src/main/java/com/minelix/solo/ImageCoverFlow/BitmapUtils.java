/*
 * Builds the faded mirror image shown under a cover. One static helper crops a bottom strip of the
 * source bitmap, flips it upside down and masks it with a vertical gradient. It returns null
 * instead of throwing when the source is null or empty, or when building the image fails.
 */
package com.minelix.solo.ImageCoverFlow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapUtils {
    /**
     * Builds a vertically flipped, fading copy of the lower part of the bitmap.
     * A ratio of 0 uses a third of the height.
     */
    public static Bitmap createReflectedBitmap(Bitmap src,
                                               float reflectionGap) {
        if (src == null)
            return null;

        int srcW = src.getWidth();
        int srcH = src.getHeight();

        int reflectionW = src.getWidth();
        int reflectionH;
        if (reflectionGap == 0.0F) {
            reflectionH = srcH / 3;
        } else {
            // A nonzero gap is read as a fraction of the height. For example, 0.25 on a
            // 400-pixel-high image gives a 100-pixel strip that starts at row 300.
            reflectionH = (int) (reflectionGap * srcH);
        }

        if (srcW == 0 || srcH == 0)
            return null;

        Matrix matrix = new Matrix();
        // Scaling y by -1 makes createBitmap mirror the cropped strip vertically, so the strip's
        // bottom row ends up at the top.
        matrix.preScale(1, -1);
        Bitmap reflectionImage = null;
        int top = srcH - reflectionH;
        // 裁剪位图 先截图不需要的 然后再上下颠倒
        try {
            reflectionImage = Bitmap.createBitmap(src, 0, top, reflectionW,
                    reflectionH, matrix, false);
            if (reflectionImage == null)
                return null;

            // 使用画布画出范围
            Canvas canvas = new Canvas(reflectionImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The gradient runs from the translucent color at the top of the strip to 0x00ffffff,
            // which has zero alpha, at the bottom.
            paint.setShader(new LinearGradient(0f, 0f, 0f, reflectionImage.getHeight(),
                    //#70ffffff 数值 对应ARGB
                    1895825407, 0x00ffffff, Shader.TileMode.MIRROR));
            // DST_IN keeps the reflection's pixels scaled by the gradient's alpha and ignores its
            // color, so the strip fades out toward the bottom.
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, reflectionImage.getWidth(), reflectionImage.getHeight(), paint);

            return reflectionImage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
