package com.belrero.lib.http.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 以文本返回结果的请求回调，全部在主线程调用。
 */
public abstract class StringCallback {

    /** 发送前 */
    public void onBefore(Request request, String id) {
    }

    /** 成功或失败之后 */
    public void onAfter(String id) {
    }

    /** 网络失败或返回码不是 2xx */
    public abstract void onError(Call call, Exception e, String id);

    /** 返回的文本 */
    public abstract void onResponse(String response, String id);

    /** 上传进度，progress 为 0~1 */
    public void inProgress(float progress, long total, String id) {
    }
}
