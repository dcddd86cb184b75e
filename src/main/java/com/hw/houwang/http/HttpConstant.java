package com.hw.houwang.http;

public class HttpConstant {

    /**
     * 非 GET/POST 请求的方法
     */
    public enum Method {
        PUT, HEAD, DELETE, PATCH
    }
}
