/*
 * Builds a post whose body is a caller-supplied string. content, url, tag, headers and the
 * loading-dialog flag are set through chained calls. buildRequestCall passes them to
 * PostStringRequest inside a RequestCall with its last flag false. Params are never read here.
 */
package com.hw.houwang.http.builder;

import android.content.Context;

import com.hw.houwang.http.request.PostStringRequest;
import com.hw.houwang.http.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostStringBuilder extends BaseRequestBuilder {
    /**
     * Stays null if content() is never called, and null is then what PostStringRequest receives as
     * the body.
     */
    private String content;

    public PostStringBuilder(Context context){
        super(context);
    }

    public PostStringBuilder content(String _content) {
        content = _content;
        return this;
    }

    @Override
    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public RequestCall buildRequestCall() {
        return new RequestCall(context,new PostStringRequest(url, tag, content, headers), showLoadingDialog, false);
    }

    @Override
    public PostStringBuilder addHeader(String k, String v) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(k, v);
        return this;
    }

    @Override
    public PostStringBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostStringBuilder showLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
        return this;
    }

}
