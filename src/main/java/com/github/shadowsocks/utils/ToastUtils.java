/*
 * Short and long toasts shown through the application context, so no Activity is needed.
 */
package com.github.shadowsocks.utils;

import android.content.Context;
import android.widget.Toast;

import com.github.shadowsocks.ShadowsocksApplication;

public class ToastUtils {

    public static void showShort(String msg) {
        // Requires ShadowsocksApplication.onCreate to have set app first. Toast.makeText also
        // needs a thread with a Looper.
        Toast.makeText(ShadowsocksApplication.app, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(ShadowsocksApplication.app, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(ShadowsocksApplication.app, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String msg) {
        // Uses the application context, so the toast does not keep the passed Activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
