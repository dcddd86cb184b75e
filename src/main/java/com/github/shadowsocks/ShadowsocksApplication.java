/*
 * Application entry point. It sets the static app reference, installs the crash handler and opens
 * the preference store and database. It then builds the three managers around one shared DBHelper,
 * records the screen width and listens for connectivity changes. The static fields hold the
 * logged-in session in process memory only; the setters fill them and cleanApplication resets
 * them. profileId and isNatEnabled read and write the preference store.
 */
package com.github.shadowsocks;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dorvanix.MyCrashHandler;
import com.github.shadowsocks.database.AccountManager;
import com.github.shadowsocks.database.DBHelper;
import com.github.shadowsocks.database.LoginDeviceManager;
import com.github.shadowsocks.database.ProfileManager;
import com.github.shadowsocks.utils.Constants;
import com.hw.houwang.receiver.ConnectionChangeReceiver;
import com.umeng.analytics.MobclickAgent;

import me.dozen.dpreference.DPreference;

public class ShadowsocksApplication extends Application {
    /**
     * Set first in onCreate. ProfileManager and ToastUtils reach the context through it, so they
     * hit a null reference if called before onCreate.
     */
    public static ShadowsocksApplication app;

    // 当前登录会话
    public static String user_id = "";
    /**
     * Starts at 1, and cleanApplication resets it to 1, not 0.
     */
    public static int level = 1;
    private static String access_token = "";
    private static String platform = "";
    private static String app_name = "";
    private static String app_version = "";
    private static String ip = "";
    private static String device_name = "";
    private static String device_id = "";
    private static String coin = "";
    private static String flow = "";
    private static String expire_at = "";
    private static String setmeal_expire_at = "";
    private static int setmeal_type = 0;
    private static String invite_code = "";
    private static String inviter = "";
    private static int free_duration = 0;
    private static String try_begin_at = "";
    private static String share_url = "";
    private static String share_describe = "";
    /**
     * isconnect, startTime, endTime, upperLimit and slideX are not reset by cleanApplication, so
     * they survive a logout within the same process.
     */
    private static int isconnect = 0;
    private static String startTime = "";
    private static String endTime = "";
    private static int upperLimit = 0;
    private static int slideX = 0;

    public ProfileManager profileManager;
    public AccountManager accountManager;
    public LoginDeviceManager loginDeviceManager;
    /**
     * Named packageName + "_preferences", the same file name Android uses for default shared
     * preferences.
     */
    public DPreference defaultDPreference;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Installed before the rest of setup so that crashes during database or receiver setup
        // also reach MyCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler(this));
        defaultDPreference = new DPreference(this, getPackageName() + "_preferences");
        // One DBHelper is shared by all three managers, so they all work on the same database.
        DBHelper dbHelper = new DBHelper(this);
        profileManager = new ProfileManager(dbHelper);
        accountManager = new AccountManager(dbHelper);
        loginDeviceManager = new LoginDeviceManager(dbHelper);
        // Constants.SCREEN_WIDTH stays 0 until this line runs.
        Constants.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        // Registered on the application context and not unregistered here, so it stays active for
        // the life of the process.
        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void track(Throwable t) {
        // ProfileManager calls this for each database error it catches, so those errors reach
        // MobclickAgent's error reports.
        MobclickAgent.reportError(this, t);
    }

    /**
     * 当前选中的节点 id, 没有时为 -1
     */
    public int profileId() {
        return defaultDPreference.getPrefInt("profileId", -1);
    }

    public void profileId(int id) {
        // Persists the selection, so profileId() returns it after a restart.
        defaultDPreference.setPrefInt("profileId", id);
    }

    public boolean isNatEnabled() {
        // Returns false when the "isNAT" key was never written.
        return defaultDPreference.getPrefBoolean("isNAT", false);
    }

    /**
     * VPN 服务进程已死: 结束它, 重新绑定时会启动新的服务
     */
    public void crashRecovery() {
        stopService(new Intent(this, ShadowsocksVpnService.class));
    }

    public void refreshContainerHolder() {
        // 本应用不加载 Tag Manager 容器, 没有可刷新的内容
    }

    /**
     * 退出登录时清空会话
     */
    public static void cleanApplication() {
        // Resets identity, account and sharing fields to their starting values. The
        // connection-timing fields below slideX's group are left as they are.
        user_id = "";
        level = 1;
        access_token = "";
        platform = "";
        app_name = "";
        app_version = "";
        ip = "";
        device_name = "";
        device_id = "";
        coin = "";
        flow = "";
        expire_at = "";
        setmeal_expire_at = "";
        setmeal_type = 0;
        invite_code = "";
        inviter = "";
        free_duration = 0;
        try_begin_at = "";
        share_url = "";
        share_describe = "";
    }

    public static String getUser_id() {
        return user_id;
    }

    public static void setUser_id(String user_id) {
        ShadowsocksApplication.user_id = user_id;
    }

    public static void setLevel(int level) {
        ShadowsocksApplication.level = level;
    }

    public static String getAccess_token() {
        return access_token;
    }

    public static void setAccess_token(String access_token) {
        ShadowsocksApplication.access_token = access_token;
    }

    public static void setPlatform(String platform) {
        ShadowsocksApplication.platform = platform;
    }

    public static void setApp_name(String app_name) {
        ShadowsocksApplication.app_name = app_name;
    }

    public static void setApp_version(String app_version) {
        ShadowsocksApplication.app_version = app_version;
    }

    public static String getIp() {
        return ip;
    }

    public static void setIp(String ip) {
        ShadowsocksApplication.ip = ip;
    }

    public static void setDevice_name(String device_name) {
        ShadowsocksApplication.device_name = device_name;
    }

    public static void setDevice_id(String device_id) {
        ShadowsocksApplication.device_id = device_id;
    }

    public static String getCoin() {
        return coin;
    }

    public static void setCoin(String coin) {
        ShadowsocksApplication.coin = coin;
    }

    public static void setFlow(String flow) {
        ShadowsocksApplication.flow = flow;
    }

    public static void setExpire_at(String expire_at) {
        ShadowsocksApplication.expire_at = expire_at;
    }

    public static void setSetmeal_expire_at(String setmeal_expire_at) {
        ShadowsocksApplication.setmeal_expire_at = setmeal_expire_at;
    }

    public static int getSetmeal_type() {
        return setmeal_type;
    }

    public static void setSetmeal_type(int setmeal_type) {
        ShadowsocksApplication.setmeal_type = setmeal_type;
    }

    public static void setInvite_code(String invite_code) {
        ShadowsocksApplication.invite_code = invite_code;
    }

    public static void setInviter(String inviter) {
        ShadowsocksApplication.inviter = inviter;
    }

    public static void setFree_duration(int free_duration) {
        ShadowsocksApplication.free_duration = free_duration;
    }

    public static void setTry_begin_at(String try_begin_at) {
        ShadowsocksApplication.try_begin_at = try_begin_at;
    }

    public static void setShare_url(String share_url) {
        ShadowsocksApplication.share_url = share_url;
    }

    public static String getShare_describe() {
        return share_describe;
    }

    public static void setShare_describe(String share_describe) {
        ShadowsocksApplication.share_describe = share_describe;
    }

    public static int getIsconnect() {
        return isconnect;
    }

    public static void setIsconnect(int isconnect) {
        ShadowsocksApplication.isconnect = isconnect;
    }

    public static void setStartTime(String startTime) {
        ShadowsocksApplication.startTime = startTime;
    }

    public static void setEndTime(String endTime) {
        ShadowsocksApplication.endTime = endTime;
    }

    public static void setUpperLimit(int upperLimit) {
        ShadowsocksApplication.upperLimit = upperLimit;
    }

    public static void setSlideX(int slideX) {
        ShadowsocksApplication.slideX = slideX;
    }
}
