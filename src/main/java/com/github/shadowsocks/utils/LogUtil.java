/*
 * Error-level Logcat output, under a fixed tag or a tag the caller gives.
 */
package com.github.shadowsocks.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "houwang";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
