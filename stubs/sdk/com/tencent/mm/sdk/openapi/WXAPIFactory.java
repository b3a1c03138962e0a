package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's API factory: no WeChat client exists here, so it reports "not installed"
 * unless a test says otherwise; requests handed over are only kept, and nothing ever reports a payment.
 */
public class WXAPIFactory {
    private static boolean installed = false;
    private static final List<PayReq> sentRequests = new ArrayList<PayReq>();

    /** Test hook: whether the WeChat client counts as installed (false by default). */
    public static void setWXAppInstalled(boolean value) {
        installed = value;
    }

    /** Test hook: every request the client took, oldest first; a test may clear it. */
    public static List<PayReq> sentRequests() {
        return sentRequests;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                if (!installed) {
                    return false;
                }
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (!installed || registeredAppId == null) {
                    return false;
                }
                sentRequests.add(req);
                return true;
            }
        };
    }
}
