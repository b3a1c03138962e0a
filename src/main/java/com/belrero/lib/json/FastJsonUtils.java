/*
 * Reads the server's response envelope, with a status flag, a message and a data payload, from
 * fastjson JSONObjects. Each accessor tolerates a null object and returns a neutral value (null,
 * false or a fixed message). The parse helpers turn the data payload into typed objects or lists.
 */
package com.belrero.lib.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 解析服务端返回：{"status":1|0,"msg":"…","data":…}。
 */
public class FastJsonUtils {

    /** status 是否为 1 */
    public static boolean getJsonStatu(JSONObject json) {
        // Compares the value as text, so the number 1 and the string "1" both pass, while a
        // missing status gives null and fails.
        return json != null && "1".equals(json.getString("status"));
    }

    /** status 按整数读取，是否为 1 */
    public static boolean getJsonStatuByInt(JSONObject json) {
        // getIntValue yields 0 for a missing key, so an absent status counts as failure.
        return json != null && json.getIntValue("status") == 1;
    }

    public static String getErrMsg(JSONObject json) {
        if (json == null) {
            // A null object yields a fixed parse-failure message, so callers can show the result
            // without a null check.
            return "数据解析失败";
        }
        return json.getString("msg");
    }

    /** data 的 JSON 文本 */
    public static String getData(JSONObject json) {
        if (json == null) {
            return null;
        }
        // getString returns an object or array payload as its JSON text, which the parse helpers
        // below feed back to fastjson.
        return json.getString("data");
    }

    /** data 里某个键的值（文本） */
    public static String getDataString(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        // Returns null when data is absent, so the key lookup below is skipped.
        JSONObject data = json.getJSONObject("data");
        if (data == null) {
            return null;
        }
        return data.getString(key);
    }

    public static String getString(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        return json.getString(key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        if (json == null) {
            return false;
        }
        // A missing key or a null object both read as false.
        return json.getBooleanValue(key);
    }

    /** 把 data 解析为对象 */
    public static <T> T parseDataObjectJSON(JSONObject json, Class<T> clazz) {
        String data = getData(json);
        // Null or empty data gives null instead of handing an empty string to the parser.
        if (data == null || data.length() == 0) {
            return null;
        }
        return JSON.parseObject(data, clazz);
    }

    /** 把 data 解析为列表 */
    public static <T> List<T> parseDataArrayJSON(JSONObject json, Class<T> clazz) {
        String data = getData(json);
        if (data == null || data.length() == 0) {
            return null;
        }
        return JSON.parseArray(data, clazz);
    }

    public static <T> List<T> parseArrayJSON(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseArray(json, clazz);
    }

    public static boolean listHasData(List list) {
        // Treats null and an empty list alike as having no data.
        return list != null && list.size() > 0;
    }

    /** 文本转 JSONObject，不是 JSON 对象时返回 null */
    public static JSONObject jsonStr2JsonObject(String json) {
        try {
            // Any parse exception, for example on a JSON array or on text that is not JSON, is
            // turned into null.
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
