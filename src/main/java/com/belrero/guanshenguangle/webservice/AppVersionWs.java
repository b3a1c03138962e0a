/*
 * Supplies the version-check endpoint path and builds its request parameters on a fresh map from
 * getBaseParams.
 */
package com.belrero.guanshenguangle.webservice;

import java.util.HashMap;

public class AppVersionWs extends BaseWs {
    public static String getVersionInfo = "/App/AppVersion/getVersionInfo";

    public static HashMap getVersionInfoParams(String versioncode,String devicetype) {
        HashMap params = getBaseParams();
        params.put("versioncode", versioncode);
        params.put("devicetype", devicetype);
        return params;
    }


    /**
     * devicetype device=1
     * @param versioncode
     * @return
     */
    public static HashMap getVersionInfoParams(String versioncode) {
        // Same as the two-argument overload with devicetype fixed to "1"; e.g. versioncode "12"
        // gives {versioncode=12, devicetype=1}.
        HashMap params = getBaseParams();
        params.put("versioncode", versioncode);
        params.put("devicetype", "1");
        return params;
    }

}
