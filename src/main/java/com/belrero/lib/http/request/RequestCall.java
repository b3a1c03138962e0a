/*
 * Sends a prepared POST and reports the outcome through a StringCallback. execute builds the body
 * from the stored params and files, queues onBefore through OkHttpUtils.runOnMain, and enqueues
 * the call on the shared OkHttp client. Every outcome is routed back through runOnMain. A network
 * failure, a non-2xx code or a body read error goes to sendError, which pairs onError with
 * onAfter. Success delivers the body text to onResponse and then calls onAfter.
 */
package com.belrero.lib.http.request;

import com.belrero.lib.http.OkHttpUtils;
import com.belrero.lib.http.builder.PostFormBuilder;
import com.belrero.lib.http.callback.StringCallback;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一次构建好的 POST 请求；execute 在后台发送，回调都回到主线程。
 */
public class RequestCall {

    /**
     * Fixed at construction; one RequestCall describes exactly one request.
     */
    private final String url;
    private final String id;
    private final Map<String, String> params;
    /**
     * When this list is empty the request is sent as a url-encoded form; otherwise it is sent as
     * multipart.
     */
    private final List<PostFormBuilder.FileInput> files;

    public RequestCall(String url, String id, Map<String, String> params, List<PostFormBuilder.FileInput> files) {
        this.url = url;
        this.id = id;
        this.params = params;
        this.files = files;
    }

    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // The body is built here, before anything is queued, so it reflects the params and files
        // as they are at the moment of this call.
        final Request request = new Request.Builder().url(url).post(buildBody()).build();
        // onBefore is queued through runOnMain before the network call is enqueued.
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        // enqueue runs the call on OkHttp's worker threads, so both callback methods below run off
        // the main thread and must hop back through runOnMain.
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx code is reported as an IOException whose message carries the code,
                    // and the body is not read. The finally block still closes the response.
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("request failed, response code is : " + response.code()), callback);
                        return;
                    }
                    // The body is read fully on the worker thread, so only a plain String crosses
                    // to the main thread.
                    final String body = response.body().string();
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (IOException e) {
                    sendError(call, e, callback);
                } finally {
                    // Runs on every path through onResponse, including the early return for a
                    // failed code, so the connection is always released.
                    response.close();
                }
            }
        });
    }

    /**
     * Reads the id field, so the error carries the same id as onBefore did.
     */
    private void sendError(final Call call, final Exception e, final StringCallback callback) {
        OkHttpUtils.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    private RequestBody buildBody() {
        // Any params present are sent as key/value pairs in a url-encoded form.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        // Params are added as plain parts ahead of the file parts, each file part carrying its
        // field key and file name.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (PostFormBuilder.FileInput input : files) {
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(input.filename)), input.file);
            multipart.addFormDataPart(input.key, input.filename, fileBody);
        }
        return multipart.build();
    }

    /**
     * Picks the content type from the file name's extension. A name whose extension has no known
     * type falls back to application/octet-stream.
     */
    private static String guessMimeType(String filename) {
        String type = URLConnection.guessContentTypeFromName(filename);
        return type == null ? "application/octet-stream" : type;
    }
}
