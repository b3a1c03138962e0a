/*
 * Holds feedback endpoint paths and builds each request's parameter map, starting from a fresh
 * getBaseParams map and adding one entry per argument. A null argument is stored as a null value,
 * since HashMap allows them.
 */
package com.belrero.guanshenguangle.webservice;

import java.util.HashMap;

public class FeedBackWs extends BaseWs {
    public static String opinion = "/App/Feedback/opinion";
    public static String facilityComplaint = "/App/Feedback/facilityComplaint";
    public static String getFeedbackList = "/App/Feedback/getFeedbackList";


    public static HashMap opinionParams(String userid, String content, String picurl) {
        HashMap params = getBaseParams();
        params.put("userid", userid);
        params.put("content", content);
        params.put("picurl", picurl);
        return params;
    }

    public static HashMap facilityComplaintParams(String userid, String content, String picurl, String place, String longitude, String latitude) {
        HashMap params = getBaseParams();
        params.put("userid", userid);
        params.put("content", content);
        params.put("picurl", picurl);
        params.put("place", place);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Always adds the key "f_file[]" with an empty string, whatever the other arguments are.
        params.put("f_file[]", "");
        return params;
    }

    public static HashMap getFeedbackListParams(String userid, String status) {
        HashMap params = getBaseParams();
        params.put("userid", userid);
        // The status is sent as the caller's string, with no check against allowed values.
        params.put("status", status);
        return params;
    }

}
