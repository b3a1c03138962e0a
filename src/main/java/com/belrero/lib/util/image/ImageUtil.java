/*
 * Decodes an image file at a reduced size so its longer side stays within 1000 pixels.
 */
package com.belrero.lib.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具。
 */
public class ImageUtil {

    /**
     * Upper bound, in pixels, for the longer side of the returned bitmap.
     */
    private static final int MAX_SIDE = 1000;

    /**
     * 按 2 的幂缩小采样读取图片，直到长边不超过 1000 像素；读不出时返回 null。
     */
    public static Bitmap revitionImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // An unreadable or missing file leaves non-positive dimensions and returns null.
        if (longSide <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample until the scaled side fits. For 3000, the ratios are 3000, then 1500,
        // then 750, ending at sample 4.
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        while (true) {
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            // A decoded side still over 1000 retries at double the sample. Reaching a sample of
            // longSide ends the loop regardless.
            if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= MAX_SIDE || sample >= longSide) {
                return bitmap;
            }
            // The oversized bitmap is recycled before the next attempt, so two full decodes are
            // never held at once.
            bitmap.recycle();
            sample *= 2;
        }
    }
}
