/*
 * Process-wide singleton list of Activities that exitApp finishes together.
 */
package com.github.shadowsocks.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的 Activity, 退出时全部 finish
 */
public class ExitAppUtils {
    private static final ExitAppUtils instance = new ExitAppUtils();
    private final List<Activity> activities = new ArrayList<>();

    private ExitAppUtils() {
    }

    public static ExitAppUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // There is no duplicate check. An activity added twice is finished once, because the
        // second pass sees it already finishing.
        activities.add(activity);
    }

    public void exitApp() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared so finished activities are neither held nor finished again.
        activities.clear();
    }
}
