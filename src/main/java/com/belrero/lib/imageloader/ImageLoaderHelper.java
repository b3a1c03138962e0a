/*
 * Loads images from URLs into ImageViews through Glide. It is reached as a lazily created
 * singleton. Plain loads pass the URL straight to Glide, while circle loads add CircleTransform,
 * which center-crops the bitmap to a square and paints it as a disc.
 */
package com.belrero.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 用 Glide 加载网络图片。
 */
public class ImageLoaderHelper {

    /**
     * Created on first getInstance call; the synchronized accessor keeps two threads from each
     * building one.
     */
    private static ImageLoaderHelper instance;

    private ImageLoaderHelper() {
    }

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        // An empty or null URL returns without touching the view, so the view keeps whatever it
        // showed before.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /** 加载为圆形图片（头像） */
    public void loadCircleImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).bitmapTransform(new CircleTransform(context)).into(imageView);
    }

    /** 把图片裁成居中的圆形 */
    static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The square side is the shorter edge. For a 300x200 bitmap, size is 200, x is
            // (300-200)/2 = 50 and y is 0, which cuts the central 200x200 region.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // The output is always size x size and ignores outWidth and outHeight. A pooled bitmap
            // is reused when one fits, and a new one is allocated otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP keeps edge pixels if the shader is sampled past the square; the circle stays
            // within the square anyway.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The centre and radius are both half the side, so the disc touches all four edges.
            // For size 200 it is centred at (100,100) with radius 100.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id as part of the cache key for transformed results, so it must stay
            // unique to this transform and unchanged.
            return "com.belrero.lib.imageloader.CircleTransform";
        }
    }
}
