/*
 * On each broadcast it receives, shows a short toast when both the mobile and Wi-Fi network infos
 * exist and neither is connected.
 */
package com.hw.houwang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.shadowsocks.utils.ToastUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null info for either type, as on a device without that network, suppresses the toast
        // even when nothing is connected.
        if (mobNetInfo != null && !mobNetInfo.isConnected()) {
            if (wifiNetInfo != null && !wifiNetInfo.isConnected()) {
              ToastUtils.showShort("網絡連接不可用，請稍後再試");
            }

        }
    }
}
