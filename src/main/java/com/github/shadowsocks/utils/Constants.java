/*
 * App-wide values: fixed build and source identifiers plus mutable runtime settings.
 */
package com.github.shadowsocks.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hw.houwang.BuildConfig;

public class Constants {
    // 推广来源
    public static final String EXTEND_SOURCE = "1";
    public static final String CURRENT_VERSION_NAME = BuildConfig.VERSION_NAME;
    /**
     * A single Jackson mapper shared by the app.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper();

    // 运行时设置
    public static String UUID = "";
    public static String user_group_url = "";
    /**
     * Stays 0 until ShadowsocksApplication.onCreate sets it.
     */
    public static int SCREEN_WIDTH = 0;
}
