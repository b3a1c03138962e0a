/*
 * Writes info-level log lines under the UPay tag.
 */
package com.belrero.upay.util;

import android.util.Log;

/**
 * 支付库日志
 */
public class DebugLog {

    private static final String TAG = "UPay";

    public static void LOGI(String msg) {
        Log.i(TAG, msg);
    }
}
