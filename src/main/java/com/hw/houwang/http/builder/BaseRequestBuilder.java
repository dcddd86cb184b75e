/*
 * Holds the state all request builders share (url, tag, params, headers, Android context and the
 * loading-dialog flag) and declares the chainable setters that each subclass overrides with its
 * own return type, ending in buildRequestCall, which packages that state into a RequestCall.
 */
package com.hw.houwang.http.builder;

import android.content.Context;

import com.hw.houwang.http.request.RequestCall;

import java.util.Map;

public abstract class BaseRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected Context context;
    protected boolean showLoadingDialog;

    /**
     * Only the context is needed up front; everything else is set through chained calls before
     * building.
     */
    public BaseRequestBuilder(Context context){
        this.context=context;
    }

    public abstract BaseRequestBuilder url(String url);

    public abstract BaseRequestBuilder tag(Object tag);

    public abstract BaseRequestBuilder addHeader(String key, String val);

    public abstract BaseRequestBuilder setHeaders(Map<String, String> headers);

    public abstract RequestCall buildRequestCall();

    public abstract BaseRequestBuilder showLoadingDialog(boolean showLoadingDialog);
}
