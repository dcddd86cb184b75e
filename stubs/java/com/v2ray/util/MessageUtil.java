// Stand-in for com.v2ray.util.MessageUtil: messages to the V2Ray engine stand-in (see Utils).
package com.v2ray.util;

import android.content.Context;

public class MessageUtil {

    /** what 1 asks for the state: answers 31 (running) or 41 (stopped) */
    public static void sendMsg2Service(Context context, int what, String content) {
        if (what == 1) {
            Utils.send(context, Utils.running ? 31 : 41);
        }
    }
}
