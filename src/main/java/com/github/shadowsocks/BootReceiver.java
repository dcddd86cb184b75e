/*
 * Starts a VPN connection through VpnConnectedManager when the broadcast arrives. getEnabled and
 * setEnabled read and toggle the component's enabled state, which decides whether the system
 * delivers the broadcast at all. The connection itself is made only after the manager reports
 * initSuccess.
 */
package com.github.shadowsocks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorvanix.VpnConnectedManager;

/**
 * 开机自动连接; 默认停用, 由设置页的自动连接开关启用
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Only an explicit ENABLED state counts. The manifest default,
     * COMPONENT_ENABLED_STATE_DEFAULT, reads as false here.
     */
    public static boolean getEnabled(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static void setEnabled(Context context, boolean enabled) {
        // DONT_KILL_APP keeps the running process alive while the setting changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 与主界面相同: 绑定服务成功后用保存的节点连接
        final VpnConnectedManager manager = VpnConnectedManager.getInstance();
        // The protocol is fixed to SSR before init, and the listener is attached after init.
        manager.setProtocolType(VpnConnectedManager.ProtocolType.SSR);
        manager.init(context.getApplicationContext());
        manager.setConnectListener(new VpnConnectedManager.ConnectListener() {
            @Override
            public void initSuccess() {
                // Connecting waits for initSuccess. The other callbacks are empty, so progress,
                // failure and traffic from this start go unobserved here.
                manager.connect(null);
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onConnectFail() {
            }

            @Override
            public void onConnectStop(String msg) {
            }

            @Override
            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            }
        });
    }
}
