/*
 * Sends form POSTs through one OkHttpClient for the whole process and turns each reply body into a
 * JSONObject. The calling thread blocks until the reply arrives. Failures never escape; they
 * surface as a null result.
 */
package com.belrero.upay.net;

import android.util.Log;

import com.belrero.upay.util.DebugLog;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步的表单POST（在调用线程上执行，勿在主线程调用）
 */
public class SyncHttpClient {

    private static final String TAG = "UPay";
    /**
     * Created lazily on first use and shared by every SyncHttpClient instance, so all of them
     * share its connection pool.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * POST表单，返回应答的JSON；请求或解析失败时记日志并返回null
     */
    public JSONObject postToJson(String url, RequestParams params) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                // Null values are sent as empty fields, so a key put with null still appears in
                // the form.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            // The HTTP status is not checked: any reply whose body parses as a JSON object is
            // returned.
            Response response = getClient().newCall(request).execute();
            try {
                String body = response.body().string();
                DebugLog.LOGI("RESPONSE:" + body);
                return new JSONObject(body);
            } finally {
                // Closing in finally releases the connection even when the body is not JSON.
                response.close();
            }
        } catch (Exception e) {
            // Any exception, whether from a bad URL, an I/O error or a body that is not a JSON
            // object, is logged and becomes null.
            Log.e(TAG, "post " + url + " failed", e);
            return null;
        }
    }
}
