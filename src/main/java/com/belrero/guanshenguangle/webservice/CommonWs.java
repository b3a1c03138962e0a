/*
 * Holds three endpoint paths, each paired with a params method that returns an empty map from
 * getBaseParams, so these requests send no fields of their own.
 */
package com.belrero.guanshenguangle.webservice;

import java.util.HashMap;

public class CommonWs extends BaseWs {

    public static String getSceneryServiceStationList = "/App/Common/getSceneryServiceStationList";
    public static String getMapPubList= "/App/Common/getMapPubList";
    public static String getTrafficInfo = "/App/Common/getTrafficInfo";


    public static HashMap getSceneryServiceStationListParams() {
        return getBaseParams();
    }

    public static HashMap getMapPubListParams() {
        return getBaseParams();
    }

    public static HashMap getTrafficInfoParams() {
        return getBaseParams();
    }



}
