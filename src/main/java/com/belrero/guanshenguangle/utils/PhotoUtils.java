/*
 * Brings pictures into the app as file paths. takePicture and selectPhoto launch the camera or
 * gallery with their request codes, and getPath turns the returned Uri into a readable file path.
 * createBitmap decodes that file scaled down, and savePhotoToSDCard writes a Bitmap back as JPEG.
 * Photos live in the directory from getPhotoDir, which falls back to internal storage when
 * external storage is unavailable.
 */
package com.belrero.guanshenguangle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.belrero.guanshenguangle.common.CurrApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 拍照、相册选图、图片缩放与保存
 */
public class PhotoUtils {

    private static final String TAG = "PhotoUtils";
    /**
     * Must match the authority of a FileProvider declared for the app whose paths include
     * getPhotoDir; otherwise getUriForFile throws IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.belrero.guanshenguangle.fileprovider";
    /** 相册选图的请求码 */
    public static final int REQUEST_SELECT_PHOTO = 4096;
    /** 拍照的请求码 */
    public static final int REQUEST_TAKE_PICTURE = 4097;

    /**
     * 打开相机拍照，照片写到返回的路径
     */
    public static String takePicture(Activity activity) {
        File file = new File(getPhotoDir(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app writes through the content Uri, so it needs write permission on it. The
        // grant flags travel with this intent.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        // The path is returned before the camera has written anything. The caller keeps it and
        // reads the file when onActivityResult arrives with REQUEST_TAKE_PICTURE; it only holds a
        // photo once the camera reports success.
        return file.getAbsolutePath();
    }

    /**
     * 从相册选择图片
     */
    public static void selectPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    /**
     * 由Uri取得图片文件路径；内容提供者不给路径时把图片复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks the provider for its DATA column. A provider that lacks it gives index -1, and the
        // method falls through to copying.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        // A reported path that does not exist on disk is ignored, and the image is copied instead.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), UUID.randomUUID().toString() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; this is reported as null, the same as a failed
            // copy.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "复制图片失败: " + uri, e);
            // The partly written file is removed, so a failed copy leaves nothing behind in the
            // cache.
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 按宽高缩小读取图片（inSampleSize取2的幂，使图片不超过w×h）
     */
    public static Bitmap createBitmap(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Doubles the sample size until both scaled sides fit. For a 4000×3000 image with
            // w=h=1000 it goes 1, 2, 4 and stops at 4, giving 1000×750. If bounds decoding failed,
            // the sizes are not positive, so the loop is skipped and the full decode below runs at
            // size 1.
            while (options.outWidth / sampleSize > w || options.outHeight / sampleSize > h) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片存为JPEG，返回文件路径
     */
    public static String savePhotoToSDCard(Bitmap bitmap, String name) {
        // The file lands in getPhotoDir of the application instance, and any existing file with
        // the same name is overwritten.
        File file = new File(getPhotoDir(CurrApplication.getInstance()), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败: " + file, e);
            file.delete();
        } finally {
            closeQuietly(out);
        }
        return file.getAbsolutePath();
    }

    /**
     * 应用的外部图片目录，不可用时用内部files目录
     */
    private static File getPhotoDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
