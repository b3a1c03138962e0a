/*
 * Reads reply fields leniently, so a null reply from SyncHttpClient never throws here.
 */
package com.belrero.upay.util;

import org.json.JSONObject;

/**
 * 应答JSON读取
 */
public class JsonUtil {

    /**
     * status为1时为成功；应答为空时为失败
     */
    public static boolean GetJsonStatu(JSONObject json) {
        if (json == null) {
            return false;
        }
        // optInt gives 0 when status is missing or not numeric, so only a status of 1, or the text
        // "1", counts as success.
        return json.optInt("status") == 1;
    }

    /**
     * 取字段文本；对象为空或没有该字段时为空串
     */
    public static String GetString(JSONObject json, String key) {
        if (json == null) {
            return "";
        }
        return json.optString(key);
    }
}
