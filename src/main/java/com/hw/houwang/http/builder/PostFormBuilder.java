/*
 * Builds a form post from string params plus any number of files. buildRequestCall logs the params
 * as JSON through the shared Jackson ObjectMapper. It then wraps a PostFormRequest holding url,
 * tag, params, the file list and headers in a RequestCall that forwards the upload-progress flag.
 * Files are kept as FileInfo triples in insertion order.
 */
package com.hw.houwang.http.builder;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.LogUtils;
import com.hw.houwang.http.request.PostFormRequest;
import com.hw.houwang.http.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBuilder extends BaseRequestBuilder {

    /**
     * Created eagerly, so PostFormRequest always gets a list, possibly empty. params, by contrast,
     * stays null when nothing was added.
     */
    private List<FileInfo> files = new ArrayList<>();

    private boolean callbackUploadProgress;

    public PostFormBuilder(Context context){
        super(context);
    }

    @Override
    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public RequestCall buildRequestCall() {
        try {
            // A null params map serializes as "null". A JsonProcessingException only loses the log
            // line, and the request is still built.
            LogUtils.loge("PostString请求参数======" + Constants.objectMapper.writeValueAsString(params));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return new RequestCall(context, new PostFormRequest(url, tag, params, files, headers), showLoadingDialog, callbackUploadProgress);
    }


    @Override
    public PostFormBuilder addHeader(String k, String v) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(k, v);
        return this;
    }

    @Override
    public PostFormBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostFormBuilder addParam(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * The caller's map is adopted itself when none exists yet, so later addParam calls change it.
     * Otherwise the entries are merged, and later values win for duplicate keys.
     */
    public PostFormBuilder addParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = params;
        } else {
            this.params.putAll(params);
        }
        return this;
    }


    public PostFormBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder showLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
        return this;
    }

    public PostFormBuilder callbackUploadProgress(boolean callbackUploadProgress) {
        this.callbackUploadProgress = callbackUploadProgress;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInfo(name, filename, file));
        return this;
    }

    /**
     * Each map key becomes a filename, and every entry shares the same field name. The order
     * follows the passed map's own key iteration.
     */
    public PostFormBuilder addFiles(String name, Map<String, File> files) {
        for (String filename : files.keySet()) {
            this.files.add(new FileInfo(name, filename, files.get(filename)));
        }
        return this;
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the builder that made it.
     * name and filename are stored apart from the File, so they can differ from its own name.
     */
    public class FileInfo {
        public String name;
        public String filename;
        public File file;

        public FileInfo(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "name='" + name + '\'' +
                    ", filename='" + filename + '\'' +
                    ", file=" + file +
                    '}';
        }
    }

}
