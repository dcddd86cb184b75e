// Stand-in for com.v2ray.util.Utils: the V2Ray engine is a device, so starting/stopping only broadcasts
// the states (action com.v2ray.ang.action.activity, int extra "key") within this app's package.
package com.v2ray.util;

import android.content.Context;
import android.content.Intent;

import com.v2ray.dto.AngConfig;

import java.util.UUID;

public class Utils {
    public static final Utils INSTANCE = new Utils();

    static final String ACTION_ACTIVITY = "com.v2ray.ang.action.activity";
    static boolean running;

    public String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 11 (starting), then 31 (started) when the node has an address and port, else 32 (failed) */
    public static void startVService(Context context, AngConfig.VmessBean bean) {
        send(context, 11);
        running = bean != null && bean.getAddress() != null && !bean.getAddress().isEmpty() && bean.getPort() > 0;
        send(context, running ? 31 : 32);
    }

    /** 41 (stopped) */
    public static void stopVService(Context context) {
        running = false;
        send(context, 41);
    }

    static void send(Context context, int key) {
        Intent intent = new Intent(ACTION_ACTIVITY);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", key);
        context.sendBroadcast(intent);
    }
}
