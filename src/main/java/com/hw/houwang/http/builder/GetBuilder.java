/*
 * Builds a GET request: headers and query params are collected through chained calls, and
 * buildRequestCall turns the params into a URL-encoded query string on the url before wrapping a
 * GetRequest in a RequestCall with its last flag false. Maps the builder creates itself are
 * LinkedHashMaps, so params and headers keep insertion order.
 */
package com.hw.houwang.http.builder;

import android.content.Context;
import android.net.Uri;

import com.hw.houwang.http.request.GetRequest;
import com.hw.houwang.http.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder extends BaseRequestBuilder {


    public GetBuilder(Context context){
        super(context);
    }

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public RequestCall buildRequestCall() {

        // With no params map the url passes through unchanged. With an empty map the appended '?'
        // is the character trimmed, so the url is also unchanged. In both cases the url field is
        // reassigned to the final string.
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(url + "?");
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    // Keys and values are URL-encoded; a null value becomes "null". Example:
                    // {a=1,b=x y} gives "url?a=1&b=x%20y&" before the trim.
                    builder.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
                }
            }
            // drop the trailing '&' (or the '?' when there are no params)
            url = builder.deleteCharAt(builder.length() - 1).toString();
        }

        return new RequestCall(context,new GetRequest(url, tag, headers), showLoadingDialog, false);
    }

    public GetBuilder addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public GetBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetBuilder addParam(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * When no map exists yet, the caller's map is adopted rather than copied, so later addParam
     * calls write into that same object. Otherwise the entries are merged, and a duplicate key
     * takes the new value.
     */
    public GetBuilder addParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = params;
        } else {
            this.params.putAll(params);
        }
        return this;
    }

    /**
     * Replaces any params collected so far; passing null makes the build skip the query string
     * entirely.
     */
    public GetBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder showLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
        return this;
    }

}
