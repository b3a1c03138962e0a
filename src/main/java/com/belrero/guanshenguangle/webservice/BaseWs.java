/*
 * Each call returns a new empty map, so entries added by one caller never carry over into another
 * request.
 */
package com.belrero.guanshenguangle.webservice;

import java.util.HashMap;

public class BaseWs {

    public static HashMap<String, Object> getBaseParams() {
        return new HashMap<>();
    }
}
