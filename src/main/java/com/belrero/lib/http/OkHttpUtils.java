/*
 * Holds one shared OkHttpClient and a main-thread Handler in a lazily created singleton. post() is
 * static and only returns a new PostFormBuilder, so it does not create the singleton.
 */
package com.belrero.lib.http;

import android.os.Handler;
import android.os.Looper;

import com.belrero.lib.http.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * 基于 okhttp3 的请求入口：OkHttpUtils.post().url(..).params(..).build().execute(callback)。
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler;

    private OkHttpUtils() {
        client = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads. The second check stops two threads that both passed the first check from
        // each creating an instance.
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /** 表单（有文件时为 multipart）POST */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** 在主线程执行 */
    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
