/*
 * Logs an error-level message under the fixed tag "LogUtils".
 */
package com.github.shadowsocks.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
