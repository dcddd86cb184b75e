/*
 * generateRequest works as a template: the subclass builds the body, an optional wrapper may
 * replace it, the shared url, tag and headers are applied, and the subclass then sets the HTTP
 * method.
 */
package com.hw.houwang.http.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 各请求的公共部分：url、tag（供 HttpSend.cancelRequest 查找）和请求头
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;

    protected OkHttpRequest(String url, Object tag, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(Request.Builder builder, RequestBody body);

    /**
     * @param wrapper 不为 null 时用来包装请求体（上传进度）
     */
    Request generateRequest(RequestBodyWrapper wrapper) {
        RequestBody body = buildRequestBody();
        // A null body, as for GET or HEAD, is never wrapped.
        if (body != null && wrapper != null) {
            body = wrapper.wrap(body);
        }
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (String key : headers.keySet()) {
                // Headers with null values are skipped because OkHttp's addHeader rejects null.
                if (headers.get(key) != null) {
                    builder.addHeader(key, headers.get(key));
                }
            }
        }
        return buildRequest(builder, body);
    }

    interface RequestBodyWrapper {
        RequestBody wrap(RequestBody body);
    }
}
