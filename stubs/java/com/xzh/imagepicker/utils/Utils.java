// Stand-in for com.xzh.imagepicker.utils.Utils: formats a video duration.
package com.xzh.imagepicker.utils;

import java.util.Locale;

public class Utils {

    /** duration in milliseconds -> "mm:ss" */
    public static String getVideoDuration(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
