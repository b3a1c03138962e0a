/*
 * Ordered form fields: the LinkedHashMap keeps put order, and putting an existing key replaces its
 * value in place.
 */
package com.belrero.upay.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单请求参数
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        // Returns the map itself, not a copy.
        return params;
    }
}
