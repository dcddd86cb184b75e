/*
 * Network-state helpers. One checks whether an active network is connected; the other returns the
 * first non-loopback IPv4 address among the device's interfaces.
 */
package com.github.shadowsocks.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetWorkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when no network is active.
        return info != null && info.isConnected();
    }

    /**
     * 本机的 IPv4 地址, 没有时为 ""
     */
    public static String getIPAddress(Context context) {
        try {
            // Returns the first match in the order interfaces and addresses are enumerated; with
            // several interfaces up, that order decides which wins. IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            VayLog.e("NetWorkUtils", "getIPAddress", e);
        }
        // Reached when no interface has a non-loopback IPv4 address, or when enumeration fails.
        return "";
    }
}
