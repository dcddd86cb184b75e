/*
 * Posts a file's bytes as the raw body with type application/octet-stream whatever the file
 * contains; the file is read only when OkHttp writes the body, so it must still exist when the
 * call runs.
 */
package com.hw.houwang.http.request;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件内容直接作为请求体
 */
public class PostFileRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    private File file;

    public PostFileRequest(String url, Object tag, File file, Map<String, String> headers) {
        super(url, tag, headers);
        this.file = file;
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(MEDIA_TYPE_STREAM, file);
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.post(body).build();
    }
}
