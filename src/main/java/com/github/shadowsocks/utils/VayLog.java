/*
 * Error-level Logcat wrappers, with or without an attached throwable's stack trace.
 */
package com.github.shadowsocks.utils;

import android.util.Log;

public class VayLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
