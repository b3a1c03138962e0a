package com.belrero.guanshenguangle.webservice;

import java.util.HashMap;

/**
 * 路况服务（实时在线）：单独的主机，使用完整地址
 */
public class GDTrafficWs extends BaseWs {

    public static String getForwardStatus = "http://traffic.example/GDTraffic/getForwardStatus";

    /**
     * @param lon1 上一个位置经度
     * @param lat1 上一个位置纬度
     * @param lon2 当前位置经度
     * @param lat2 当前位置纬度
     */
    public static HashMap getForwardStatusParams(String lon1, String lat1, String lon2, String lat2) {
        HashMap params = getBaseParams();
        params.put("lon1", lon1);
        params.put("lat1", lat1);
        params.put("lon2", lon2);
        params.put("lat2", lat2);
        return params;
    }
}
