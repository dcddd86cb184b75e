/*
 * The files list decides the body shape: null or empty gives a URL-encoded form built from params,
 * otherwise a multipart form with params as text parts followed by one part per file.
 */
package com.hw.houwang.http.request;

import com.hw.houwang.http.builder.PostFormBuilder;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 没有文件时发普通表单，有文件时发 multipart 表单
 */
public class PostFormRequest extends OkHttpRequest {
    private Map<String, String> params;
    private List<PostFormBuilder.FileInfo> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params, List<PostFormBuilder.FileInfo> files, Map<String, String> headers) {
        super(url, tag, headers);
        this.params = params;
        this.files = files;
    }

    @Override
    protected RequestBody buildRequestBody() {
        if (files == null || files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    // String.valueOf turns a null value into the text "null" instead of dropping
                    // the field.
                    builder.add(key, String.valueOf(params.get(key)));
                }
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, String.valueOf(params.get(key)));
            }
        }
        for (PostFormBuilder.FileInfo fileInfo : files) {
            // The part type is guessed from the file name, so photo.png gives image/png; unknown
            // extensions fall back to application/octet-stream.
            String mime = URLConnection.guessContentTypeFromName(fileInfo.filename);
            RequestBody fileBody = RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), fileInfo.file);
            // Several files may share one part name, as the feedback screen does with images.
            builder.addFormDataPart(fileInfo.name, fileInfo.filename, fileBody);
        }
        return builder.build();
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.post(body).build();
    }
}
