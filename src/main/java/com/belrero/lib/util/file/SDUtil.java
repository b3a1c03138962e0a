/*
 * Reports whether external storage is mounted.
 */
package com.belrero.lib.util.file;

import android.os.Environment;

/**
 * 存储卡状态。
 */
public class SDUtil {

    /** 外部存储是否已挂载 */
    public static boolean isExistSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
