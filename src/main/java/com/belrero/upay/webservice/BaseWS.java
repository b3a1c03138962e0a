/*
 * Base for web-service classes: it holds the caller's context and one SyncHttpClient per instance,
 * which subclasses such as PayWS reach through getSyncHttpClient.
 */
package com.belrero.upay.webservice;

import android.content.Context;

import com.belrero.upay.net.SyncHttpClient;

/**
 * 接口基类
 */
public class BaseWS {

    protected Context mContext;
    private final SyncHttpClient client = new SyncHttpClient();

    public BaseWS(Context context) {
        this.mContext = context;
    }

    public SyncHttpClient getSyncHttpClient() {
        return client;
    }
}
