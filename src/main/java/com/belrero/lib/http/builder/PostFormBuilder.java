/*
 * Collects a POST request's url, id, text fields and files, then build passes them to a
 * RequestCall. Each setter returns this, so calls chain.
 */
package com.belrero.lib.http.builder;

import com.belrero.lib.http.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST 请求的参数与文件。
 */
public class PostFormBuilder {

    private String url;
    private String id;
    /**
     * LinkedHashMap keeps fields in insertion order; a repeated key keeps its first position but
     * takes the later value.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<FileInput> files = new ArrayList<FileInput>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** 回调里带回的标识，默认为请求地址 */
    public PostFormBuilder id(String id) {
        this.id = id;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        // params must not be null, since putAll on null throws NullPointerException. Repeated
        // calls merge rather than replace.
        this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addFile(String key, String filename, File file) {
        files.add(new FileInput(key, filename, file));
        return this;
    }

    /** 每个文件都作为字段 key 的一部分上传，Map 的键是文件名 */
    public PostFormBuilder files(String key, Map<String, File> filesByName) {
        for (Map.Entry<String, File> entry : filesByName.entrySet()) {
            // All these files share one key and differ by filename, so one field can carry several
            // files.
            files.add(new FileInput(key, entry.getKey(), entry.getValue()));
        }
        return this;
    }

    public RequestCall build() {
        // Without an id, the url is passed as the id instead.
        return new RequestCall(url, id == null ? url : id, params, files);
    }

    /** 一个要上传的文件 */
    public static class FileInput {
        public final String key;
        public final String filename;
        public final File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
