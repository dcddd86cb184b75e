/*
 * Plain GET: no body is built, so the progress wrapper is never applied, and only the base class's
 * url, tag and headers reach the request.
 */
package com.hw.houwang.http.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> headers) {
        super(url, tag, headers);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.get().build();
    }
}
