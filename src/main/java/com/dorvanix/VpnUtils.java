/*
 * Static helpers for the VPN flows: process and service checks through ActivityManager, fetching
 * the server-side protocol type, choosing the node-list endpoint from VpnConnectedManager's
 * protocol, and turning node data into Shadowsocks Profile rows. getProtocolType stores the
 * fetched type in preferences and then posts a ProtocolTypeEvent for listeners. updateCacheNode
 * creates a Profile per server entry and updateProfile rewrites an existing one. Both copy local
 * settings such as route, DNS and proxied apps from an old profile, so refreshed server data keeps
 * the user's choices.
 */
package com.dorvanix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.MD5Utils;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.bean.NodeInfoData;
import com.hw.houwang.bean.ServerInfoData;
import com.hw.houwang.http.HttpSend;
import com.hw.houwang.http.callback.MoneyBoxCallback;
import com.dorvanix.event.ProtocolTypeEvent;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 用于SSR等vpn的共用工具 函数方法
 */

public class VpnUtils {

    /**
     * 判断某个进程是否正在运行
     *
     * @param mContext Context
     * @param taskName 进程名称
     * @return boolean
     */
    public static boolean isRunningTaskExist(Context mContext, String taskName) {
        // A match needs an exact, case-sensitive equality with processName; on recent Android
        // versions the list holds only this app's own processes.
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            if (info.processName.equals(taskName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取服务器 协议类型
     *
     * @param mContext Context
     */
    public static void getProtocolType(final Context mContext) {
        // A TreeMap keeps keys sorted, so getParamSrc builds the signed string in a stable order.
        // Only platform and app_name go into the signature; extend_source and user_id are added
        // after signing.
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("platform", 1);
        map.put("app_name", "houwang");
        String src = StringUtils.getParamSrc(map);
        HttpSend.postStringForMoneyBox(mContext).url("https://proxy-api.example/api/v2").action("/get_net_proto")
                .addInfoMap(map)
                .addInfoMapParam("sign", MD5Utils.sign(src))
                .addInfoMapParam("extend_source", Constants.EXTEND_SOURCE)
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .buildRequestCall().execute(new MoneyBoxCallback() {

            // Server and login failures are ignored: nothing is stored and no event is posted, so
            // listeners keep whatever type they had.
            @Override
            public void onServerHandleFail(int code, String msg, JSONObject json) {

            }

            @Override
            public void onServerHandleSuccess(JSONObject json, Headers headers) {
                if (json == null) {
                    return;
                }

                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // optInt gives 0 when net_proto is missing, and 0 matches neither ProtocolType.SSR
                // nor V2RAY, yet it is still stored and posted.
                int protocolType = data.optInt("net_proto");
                SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(ShadowsocksApplication.app);
                // Stored before the event is posted, so a subscriber that reads the preference on
                // receipt already sees the new value.
                preferencesUtils.setPreferenceValue("protocol_type", protocolType);
                EventBus.getDefault().post(new ProtocolTypeEvent(protocolType));
            }

            @Override
            public void onServerLoginHandleFail(int code, String msg, JSONObject json) {

            }
        });
    }

    /**
     * 获取节点 action
     *
     * @return action
     */
    public static String getNodeAction() {
        // getInstance always builds a manager, so the protocol check decides: SSR (1) gives
        // "/s2_node_list", and anything else, including an unset -1, gives "/v2_node_list".
        String action;
        VpnConnectedManager connectManager = VpnConnectedManager.getInstance();
        if (connectManager == null) {
            action = "/s2_node_list";
        } else {
            if (connectManager.getProtocolType() == VpnConnectedManager.ProtocolType.SSR) {
                action = "/s2_node_list";
            } else {
                action = "/v2_node_list";
            }
        }
        if (TextUtils.isEmpty(action)) {
            action = "/s2_node_list";
        }
        return action;
    }

    /**
     * 缓存 Server inform
     *
     * @param list list
     */
    public static int updateCacheNode(Profile oldProfile, LinkedList<ServerInfoData> list) {
        // A null or empty list returns -1 at once; -1 is also returned after the loop, so the
        // result does not report how many entries were cached.
        if (list == null || list.size() == 0) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            ServerInfoData infoData = list.get(i);
            int id = infoData.getServer_id();
            String name = infoData.getServer_name();
            String countryName = infoData.getServer_region();
            String serverIp = infoData.getServer_ip();
            String port = infoData.getServer_port();
            String password = infoData.getServer_pwd();
            String encryption = infoData.getEncryption();
            String protocol = infoData.getProtocol();
            String protocolParam = infoData.getProtocol_param();
            String confuse = infoData.getConfuse();
            String confuseParam = infoData.getConfuse_param();
            int defaultServer = infoData.getDefault_server();
            int nodeType = infoData.getNode_type();
            // Entries whose server id is -1 are skipped and create no Profile.
            if (id == -1) {
                continue;
            }
            // The server id serves as both the Profile id and server_id, so each server maps to
            // one row; empty string fields leave the new Profile's defaults in place.
            Profile cacheProfile = new Profile();
            cacheProfile.id = id;
            cacheProfile.server_id = id;
            if (!StringUtils.isEmpty(name))
                cacheProfile.name = name;
            if (!StringUtils.isEmpty(countryName))
                cacheProfile.server_region = countryName;
            if (!StringUtils.isEmpty(serverIp))
                cacheProfile.host = serverIp;
            if (!StringUtils.isEmpty(password))
                cacheProfile.password = password;
            if (!StringUtils.isEmpty(port))
                cacheProfile.port = port;
            if (!StringUtils.isEmpty(encryption))
                cacheProfile.method = encryption;

            if (!StringUtils.isEmpty(protocol))
                cacheProfile.protocol = protocol;
            if (!StringUtils.isEmpty(protocolParam))
                cacheProfile.protocol_param = protocolParam;
            if (!StringUtils.isEmpty(confuse))
                cacheProfile.obfs = confuse;
            if (!StringUtils.isEmpty(confuseParam))
                cacheProfile.obfs_param = confuseParam;

            cacheProfile.default_server = defaultServer;
            cacheProfile.node_type = nodeType;
            // Every cached node gets the same fixed group name.
            cacheProfile.url_group = "FreeSSR-public";

            // 沿用旧Profile的本地设置
            if (oldProfile != null) {
                cacheProfile.bypass = oldProfile.bypass;
                cacheProfile.china_dns = oldProfile.china_dns;
                cacheProfile.day = oldProfile.day;
                cacheProfile.dns = oldProfile.dns;
                cacheProfile.elapsed = oldProfile.elapsed;
                cacheProfile.individual = oldProfile.individual;
                cacheProfile.ipv6 = oldProfile.ipv6;
                cacheProfile.localPort = oldProfile.localPort;
                cacheProfile.proxyApps = oldProfile.proxyApps;
                cacheProfile.route = oldProfile.route;
                cacheProfile.rx = oldProfile.rx;
                cacheProfile.tx = oldProfile.tx;
                cacheProfile.udpdns = oldProfile.udpdns;
                cacheProfile.userOrder = oldProfile.userOrder;
                cacheProfile.isconnect = oldProfile.isconnect;
                cacheProfile.startTime = oldProfile.startTime;
                cacheProfile.endTime = oldProfile.endTime;
                cacheProfile.upperLimit = oldProfile.upperLimit;
                cacheProfile.slideX = oldProfile.slideX;
            }
            // 缓存Profile 到数据库
            ShadowsocksApplication.app.profileManager.createProfile(cacheProfile);
        }
        return -1;
    }

    /**
     * 通过json的数据 刷新当前Profile
     */
    public static boolean updateProfile(Profile oldProfile, NodeInfoData.Info profileData) {
        // Returns false only for a missing oldProfile; otherwise the old identity is kept and each
        // connection field is replaced only when the new value is non-empty, e.g. an empty
        // server_port keeps the Profile's default port.
        Profile cacheProfile = new Profile();
        if (oldProfile == null) {
            return false;
        }
        cacheProfile.id = oldProfile.id;
        cacheProfile.server_id = oldProfile.server_id;
        cacheProfile.name = oldProfile.name;
        cacheProfile.server_region = oldProfile.server_region;

        String serverIp = profileData.server_ip;
        if (!StringUtils.isEmpty(serverIp))
            cacheProfile.host = serverIp;
        if (!StringUtils.isEmpty(profileData.server_pwd))
            cacheProfile.password = profileData.server_pwd;
        if (!StringUtils.isEmpty(profileData.server_port))
            cacheProfile.port = profileData.server_port;
        if (!StringUtils.isEmpty(profileData.encryption))
            cacheProfile.method = profileData.encryption;
        if (!StringUtils.isEmpty(profileData.protocol))
            cacheProfile.protocol = profileData.protocol;
        if (!StringUtils.isEmpty(profileData.protocol_param))
            cacheProfile.protocol_param = profileData.protocol_param;
        if (!StringUtils.isEmpty(profileData.confuse))
            cacheProfile.obfs = profileData.confuse;
        if (!StringUtils.isEmpty(profileData.confuse_param))
            cacheProfile.obfs_param = profileData.confuse_param;

        // All remaining fields come from oldProfile, and the row is written back under
        // oldProfile.id, so the update replaces the existing row rather than adding one.
        cacheProfile.default_server = oldProfile.default_server;
        cacheProfile.node_type = oldProfile.node_type;
        cacheProfile.url_group = oldProfile.url_group;
        cacheProfile.bypass = oldProfile.bypass;
        cacheProfile.china_dns = oldProfile.china_dns;
        cacheProfile.day = oldProfile.day;
        cacheProfile.dns = oldProfile.dns;
        cacheProfile.elapsed = oldProfile.elapsed;
        cacheProfile.individual = oldProfile.individual;
        cacheProfile.ipv6 = oldProfile.ipv6;
        cacheProfile.localPort = oldProfile.localPort;
        cacheProfile.proxyApps = oldProfile.proxyApps;
        cacheProfile.route = oldProfile.route;
        cacheProfile.rx = oldProfile.rx;
        cacheProfile.tx = oldProfile.tx;
        cacheProfile.udpdns = oldProfile.udpdns;
        cacheProfile.userOrder = oldProfile.userOrder;
        cacheProfile.isconnect = oldProfile.isconnect;
        cacheProfile.startTime = oldProfile.startTime;
        cacheProfile.endTime = oldProfile.endTime;
        cacheProfile.upperLimit = oldProfile.upperLimit;
        cacheProfile.slideX = oldProfile.slideX;
        Log.e("ProfileDebug", "oldProfile==>" + oldProfile.id);
        Log.e("ProfileDebug", "profile==>" + cacheProfile.id);
        ShadowsocksApplication.app.profileManager.updateProfile(cacheProfile);
        return true;
    }

    /**
     * Returns the directory where the app's extracted native libraries live, not a data folder.
     */
    public static String getFileDir(Context context){
        ApplicationInfo info = context.getApplicationInfo();
        return info.nativeLibraryDir;
    }

    /**
     * Returns the root of the app's private data directory.
     */
    public static String getFileCache(Context context){
        ApplicationInfo info = context.getApplicationInfo();
        return info.dataDir;
    }

    /**
     * 判断服务是否存在
     *
     * @param serviceName 服务名
     * @return 判断结果
     */
    public static boolean isServiceExisted(Context context,String serviceName) {
        // Integer.MAX_VALUE lifts the size limit so no running service is left out; serviceName
        // must be the fully qualified class name, since getClassName returns that form.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        // Compared against the service uid, so services from other apps that share a class name
        // are excluded. On newer Android versions getRunningServices returns only this app's own
        // services.
        int currentUid = android.os.Process.myUid();
        for (ActivityManager.RunningServiceInfo aServiceList : serviceList) {
            if (aServiceList.uid == currentUid && aServiceList.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

}
