/*
 * Sends one of the extra HTTP methods, using plain UTF-8 text as the body when a body is sent.
 */
package com.hw.houwang.http.request;

import com.hw.houwang.http.HttpConstant;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * PUT / HEAD / DELETE / PATCH；HEAD 不带请求体，DELETE 仅在有 content 时带
 */
public class OtherRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private HttpConstant.Method method;
    private String content;

    public OtherRequest(HttpConstant.Method method, String url, Object tag, String content, Map<String, String> headers) {
        super(url, tag, headers);
        this.method = method;
        this.content = content;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // OkHttp requires a body for PUT and PATCH, so those always get one, which is empty when
        // content is null; a DELETE without content is sent with no body.
        if (method == HttpConstant.Method.HEAD || (method == HttpConstant.Method.DELETE && content == null)) {
            return null;
        }
        return RequestBody.create(MEDIA_TYPE_PLAIN, content == null ? "" : content);
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        // The enum constant's name is used as the method string, for example PATCH.
        return builder.method(method.name(), body).build();
    }
}
