/*
 * Builds a request that posts a single file. The file, url, headers and the two flags are set
 * through chained calls. buildRequestCall then logs the url and file name and wraps a
 * PostFileRequest in a RequestCall, forwarding callbackUploadProgress as its last flag.
 */
package com.hw.houwang.http.builder;

import android.content.Context;

import com.github.shadowsocks.utils.LogUtils;
import com.hw.houwang.http.request.PostFileRequest;
import com.hw.houwang.http.request.RequestCall;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostFileBuilder extends BaseRequestBuilder {
    private File file;
    private boolean callbackUploadProgress;

    public PostFileBuilder(Context context){
        super(context);
    }

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    public PostFileBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostFileBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public RequestCall buildRequestCall() {
        // file must be set before this call, because its getName() is read for the log line; a
        // null file throws NullPointerException here, before any request exists.
        LogUtils.loge("PostString请求参数url：" + url+" 文件名称："+file.getName());
        return new RequestCall(context, new PostFileRequest(url, tag, file, headers), showLoadingDialog, callbackUploadProgress);
    }

    @Override
    public PostFileBuilder addHeader(String k, String v) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(k, v);
        return this;
    }

    @Override
    public PostFileBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFileBuilder showLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
        return this;
    }

    /**
     * Defaults to false. Only this builder and PostFormBuilder forward the flag; the other
     * builders always pass false.
     */
    public PostFileBuilder callbackUploadProgress(boolean callbackUploadProgress) {
        this.callbackUploadProgress = callbackUploadProgress;
        return this;
    }
}
