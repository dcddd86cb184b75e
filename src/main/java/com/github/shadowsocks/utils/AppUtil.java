/*
 * Small helpers that read the app's display label and switch an Activity window's fullscreen flag.
 */
package com.github.shadowsocks.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class AppUtil {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        // true adds FLAG_FULLSCREEN and false clears it; repeating the same value changes nothing
        // further.
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
