/*
 * Sends content unchanged as a form-encoded POST body, so keys and values must already be encoded,
 * such as a=1&b=x%20y; null content sends an empty body.
 */
package com.hw.houwang.http.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 原样发送字符串内容（key=value&... 文本），按表单编码类型提交
 */
public class PostStringRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    private String content;

    public PostStringRequest(String url, Object tag, String content, Map<String, String> headers) {
        super(url, tag, headers);
        this.content = content;
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(MEDIA_TYPE_FORM, content == null ? "" : content);
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.post(body).build();
    }
}
