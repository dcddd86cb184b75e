package com.hw.houwang.http.callback;

import org.json.JSONObject;

import okhttp3.Headers;

/**
 * 响应回调，均在主线程执行。响应体为 {"code": int, "msg": String, "data": ...}，obj 为整个响应体。
 */
public abstract class MoneyBoxCallback {
    public static final int CODE_SUCCESS = 200, CODE_LOGIN_FAIL = 401;

    public abstract void onServerHandleSuccess(JSONObject obj, Headers headers);

    public abstract void onServerHandleFail(int code, String msg, JSONObject obj);

    //登录失效
    public abstract void onServerLoginHandleFail(int code, String msg, JSONObject obj);

    //网络错误、HTTP 错误状态或响应不是 JSON
    public void onError(Exception e) {
    }

    //上传进度，progress 为 0~1
    public void inProgress(float progress, long total) {
    }
}
