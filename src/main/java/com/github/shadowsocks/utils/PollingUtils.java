/*
 * Schedules, reschedules and cancels a one-shot wakeup alarm that broadcasts an action to a given
 * receiver class.
 */
package com.github.shadowsocks.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用精确闹钟每隔 N 秒向指定接收器广播 action; 接收器收到后调用 startExactAgain 排下一次
 */
public class PollingUtils {
    public static final String ACTION = "com.hw.houwang.action.POLLING";

    public static void startPollingService(Context context, AlarmManager manager, int seconds, Class<?> cls, String action) {
        // setExact fires once, so repetition depends on the receiver calling startExactAgain.
        // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift it, and it
        // wakes the device. seconds * 1000L stays in long arithmetic; 60 gives 60000 ms.
        manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
                pendingIntent(context, cls, action));
    }

    public static void startExactAgain(Context context, int seconds, Class<?> cls, String action) {
        startPollingService(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), seconds, cls, action);
    }

    public static void stopPollingService(Context context, AlarmManager manager, Class<?> cls, String action) {
        manager.cancel(pendingIntent(context, cls, action));
    }

    private static PendingIntent pendingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls).setAction(action);
        // The same receiver class, action and request code 0 yield an equal PendingIntent. A new
        // start therefore replaces the pending alarm, and stop cancels it. Recent Android versions
        // require a mutability flag, hence FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
