/*
 * Builds a request whose HTTP method the caller picks through HttpConstant.Method, carrying a raw
 * string body and headers. buildRequestCall hands method, url, tag, content and headers to
 * OtherRequest and wraps it in a RequestCall with its last flag false. Params are never read here,
 * so only content carries data in the body.
 */
package com.hw.houwang.http.builder;

import android.content.Context;

import com.hw.houwang.http.HttpConstant;
import com.hw.houwang.http.request.OtherRequest;
import com.hw.houwang.http.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class OtherRequestBuilder extends BaseRequestBuilder {
    /**
     * There is no default: if method() is never called, null is passed on to OtherRequest.
     */
    private HttpConstant.Method method;
    private String content;

    public OtherRequestBuilder(Context context){
        super(context);
    }

    public OtherRequestBuilder method(HttpConstant.Method method) {
        this.method = method;
        return this;
    }

    public OtherRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public OtherRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public OtherRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public RequestCall buildRequestCall() {
        return new RequestCall(context,new OtherRequest(method, url, tag, content, headers), showLoadingDialog, false);
    }

    @Override
    public OtherRequestBuilder addHeader(String k, String v) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(k, v);
        return this;
    }

    @Override
    public OtherRequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public OtherRequestBuilder showLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
        return this;
    }

}
