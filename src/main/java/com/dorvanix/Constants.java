/*
 * Holds shared string keys, mostly preference names for last version, per-app proxy, bypass apps
 * and routing mode, plus keys for connection, auto-connect and handled state.
 */
package com.dorvanix;

public class Constants {

    public final static String PREF_LAST_VERSION = "pref_last_version";
    public final static String PREF_PER_APP_PROXY = "pref_per_app_proxy";
    public final static String PREF_PER_APP_PROXY_SET = "pref_per_app_proxy_set";
    public final static String PREF_BYPASS_APPS = "pref_bypass_apps";
    public final static String PREF_ROUTING_MODE = "pref_routing_mode";
    public final static String VPN_PROCESS_NAME="";

    public final static String IS_CONNECTED = "isConnected";
    public final static String isAutoConnect = "isAutoConnect";
    public final static String ALREADY_HANDLE = "already_handle";
}
