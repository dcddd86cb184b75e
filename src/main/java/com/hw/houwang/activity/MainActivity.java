/*
 * Main screen of the VPN client. It logs the device in automatically, loads account details and
 * the node list from the gateway, and connects or disconnects the tunnel through
 * VpnConnectedManager. It also shows notices, a side drawer and several ad slots. Control on a
 * first launch runs autoLogin, then getUserInfo, then getDomesticServer and initNode; a connect
 * tap then runs connectVpn, connectNode and the /connect_node request, then prepareStartService
 * and serviceLoad. Results come back through connectListener, which swaps the connecting,
 * connected and disconnected views. The flags requestServer, isLoadingNode and connectNode let a
 * tap that arrives before the node list is loaded still connect once the list is ready. Lifecycle
 * hooks stamp app and VPN usage times into the "reportData" preference bean and pass finished
 * records to DurationService, while EventBus events from other screens switch nodes, clear the
 * session, hide ads or change the protocol.
 */
package com.hw.houwang.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.utils.AppUtil;
import com.github.shadowsocks.utils.CommonUtil;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.LogUtil;
import com.github.shadowsocks.utils.LogUtils;
import com.github.shadowsocks.utils.MD5Utils;
import com.github.shadowsocks.utils.NetWorkUtils;
import com.github.shadowsocks.utils.PollingUtils;
import com.github.shadowsocks.utils.ScreenUtil;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.github.shadowsocks.utils.ToastUtils;
import com.github.shadowsocks.utils.VayLog;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hw.houwang.R;
import com.hw.houwang.activity.adapter.MenuCustomAdapter;
import com.hw.houwang.base.BaseActivity;
import com.hw.houwang.bean.Account;
import com.hw.houwang.bean.AdPageData;
import com.hw.houwang.bean.DurationData;
import com.hw.houwang.bean.GetVersionData;
import com.hw.houwang.bean.GetNoticeData;
import com.hw.houwang.bean.LoginDevice;
import com.hw.houwang.bean.NodeInfoData;
import com.hw.houwang.bean.ServerInfoData;
import com.hw.houwang.http.HttpSend;
import com.hw.houwang.http.callback.MoneyBoxCallback;
import com.hw.houwang.receiver.BroadReceiver;
import com.hw.houwang.service.DurationService;
import com.hw.houwang.utils.AdPreference;
import com.hw.houwang.utils.DownloadUtil;
import com.hw.houwang.utils.Utils;
import com.hw.houwang.view.HotWebsiteDialog;
import com.umeng.analytics.MobclickAgent;
import com.dorvanix.AppUpgrade;
import com.dorvanix.AppUtils;
import com.dorvanix.VpnConnectedManager;
import com.dorvanix.VpnUtils;
import com.dorvanix.event.AdEvent;
import com.dorvanix.event.ClearDurationEvent;
import com.dorvanix.event.ClearSessionEvent;
import com.dorvanix.event.ProtocolTypeEvent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the connect button, the drawer menu, the notice bar and the ad containers. The menu,
 * share, route-switch and URL-navigation views go through onClick below, while the connect button
 * gets its own listener in onCreate.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code sent with the system VPN consent intent; prepareStartService also feeds it
     * straight into onActivityResult when consent already exists.
     */
    private static final int REQUEST_CONNECT = 1;
    /**
     * Adapter over linkedList; row 0 is the greeting row, which is rewritten whenever the login
     * state changes.
     */
    public MenuCustomAdapter adapter;
    public FrameLayout adGoogleContainerView;
    public FrameLayout adBannerViewContainer;
    public NativeAdLayout mNativeBannerAdContainer;
    public ListView mDrawerList;
    private static final String TAG = MainActivity.class.getSimpleName();

    static {
        // Lets AppCompat widgets load vector drawables from resources on platform versions without
        // native vector support; it runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Expiry string of the node parameters from the last /connect_node reply, in "yyyy-MM-dd
     * HH:mm:ss" form. When it is empty, the minute timer treats the node as stale and reconnects.
     */
    private String protocolParamExpiredAt = "";
    public LinkedList<Object[]> linkedList = new LinkedList<>();
    private int state = 4;
    /**
     * Set true as soon as a version request starts and reset on its failure and in onDestroy;
     * getUserInfo() only forces a mandatory version check while it is false.
     */
    private boolean versionChecked = false;
    /**
     * Set when Settings is opened while the VPN runs; onResume consumes it to reconnect, and
     * changeSwitch consumes it to skip the start log.
     */
    private boolean setStarted = false;
    /**
     * Last banner page reported as an exposure; -1 until the first page is selected, and used so
     * that one page is not reported twice in a row.
     */
    private int currentBannerPosition = -1;
    /**
     * True between onPause and onResume, so banner page changes during that time are not reported
     * as exposures.
     */
    private boolean isPause = false;
    /**
     * Ad source from the last /get_advert reply. The code routes 1 to the Google paths, 2 to its
     * own image banner, 3 to the Facebook paths, and clears cached ads on 0.
     */
    private int adFrom = 0;
    /**
     * Ensures the inflated native banner layout is added to its container only once.
     */
    private boolean isAdViewAdded = false;
    private FrameLayout mAdChoicesContainer;
    private LinearLayout mFacebookAdView;
    /**
     * Causes versionCheck(0) to run only after the first successful node fetch.
     */
    private boolean firstLoadNode = true;
    /**
     * True while a node request is in flight; a connect tap during that time shows a toast instead
     * of sending a second request.
     */
    private boolean isLoadingNode = false;
    /**
     * False from the start of getDomesticServer until its success reply; connect paths call
     * connectNode directly only while it is true.
     */
    private boolean requestServer = false;
    /**
     * Pending-connect flag. When it is set before the node list arrives, the successful node fetch
     * calls connectNode(false).
     */
    private boolean connectNode = false;
    /**
     * Created during construction on the main thread, so its posts run on the UI thread; onDestroy
     * removes all of its callbacks.
     */
    public Handler handler = new Handler();
    private AdManager mAdManager;
    /**
     * Receives state changes from VpnConnectedManager once initVpnManager registers it; each state
     * callback redraws the connect area to match.
     */
    VpnConnectedManager.ConnectListener connectListener = new VpnConnectedManager.ConnectListener() {

        @Override
        public void onConnectSuccess() {
            LogUtil.e("vpn connect: onConnectSuccess");
            showConnectedUI();
            MemberApi.extend_log(MainActivity.this, 18, "", "vpn连接成功");
            if (sharedPreferencesUtils != null) {
                DurationData reportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "reportData");
                if (reportData == null) {
                    reportData = new DurationData();
                }

                // This start stamp is what reportData measures VPN time from while the tunnel is
                // still up.
                reportData.setUseVpnStarTimeDate(new Date());
                SharedPreferencesUtils.putBean(MainActivity.this, "reportData", reportData);
            }

            // For source 3, initBannerAd returns early when no VPN connection exists, so the
            // banner load is retried here once the tunnel is up.
            if (adFrom == 3) {
                initBannerAd(adFrom);
            }

        }

        @Override
        public void onConnecting() {
            LogUtil.e("vpn connect: onConnecting");
            // Only switches to the connecting view when not already running, so a late progress
            // callback cannot overwrite the connected state.
            if (!vpnIsRunning()) {
                showConnectingUI();
            }
        }

        @Override
        public void onConnectStop(String errorVpn) {
            LogUtil.e("vpn connect: onConnectStop");
            showDisconnectUI();
            // Stop reporting: analytics event "70003" with user and source, then an end stamp that
            // reportData pairs with the start stamp when the VPN is off.
            HashMap<String, String> map = new HashMap<>();
            map.put("user", ShadowsocksApplication.getUser_id());
            map.put("extend_source", Constants.EXTEND_SOURCE + "");
            MobclickAgent.onEvent(MainActivity.this, "70003", map);

            if (sharedPreferencesUtils != null) {
                DurationData reportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "reportData");
                if (reportData == null) {
                    reportData = new DurationData();
                }

                reportData.setUseVpnEndTimeDate(new Date());
                SharedPreferencesUtils.putBean(MainActivity.this, "reportData", reportData);
            }

            // An empty message means a normal stop; only an error message shows the snackbar and
            // triggers a fresh node fetch.
            if (!TextUtils.isEmpty(errorVpn)) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        String.format(Locale.ENGLISH, getString(R.string.vpn_error), errorVpn), Snackbar.LENGTH_LONG);

                // For the no-root NAT error, the snackbar action writes false to the "isNAT"
                // preference.
                if (getString(R.string.nat_no_root).equals(errorVpn)) {
                    snackbar.setAction(R.string.switch_to_vpn, v -> ShadowsocksApplication.app.defaultDPreference.setPrefBoolean("isNAT", false));
                }
                snackbar.show();

                // touchSwitch is true here, so the loading dialog is shown while a fresh node list
                // replaces the one that failed.
                getDomesticServer(true);
                VayLog.e(TAG, "Error to start VPN service: " + errorVpn);
            }
            if (mAdManager != null) {
                mAdManager.stopCheck();
            }

        }

        @Override
        public void onConnectFail() {
            LogUtil.e("vpn connect: onConnectFail");
            showDisconnectUI();
        }

        // Runs once the manager has finished init; without a user id nothing is fetched here,
        // because the login path fetches nodes after getUserInfo succeeds.
        @Override
        public void initSuccess() {
            //获取节点

            if (!StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
                getDomesticServer(false);
            }

        }

        // Traffic rates are not shown on this screen.
        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {

        }
    };

    //倒计时
    private Handler connectionTimedOutHandler = new Handler();
    /**
     * Armed for 20000 ms before a connect attempt. If the tunnel is still not running when it
     * fires, it drops the pending connect, toasts, resets the view and fetches nodes again.
     * serviceLoad, cancelStart and the /connect_node failure callbacks remove it first.
     */
    private Runnable connectionTimedOutRun = new Runnable() {
        @Override
        public void run() {
            //连接结果回来前
            if (!vpnIsRunning()) {
                connectNode = false;
                ToastUtils.showShort(getString(R.string.error_21));
                showDisconnectUI();
                //重新选择服务器
                getDomesticServer(false);
            }
        }
    };
    private ScrollView bottomSv;
    private TextView contentTv;
    private ImageView imgIcon;
    private SharedPreferencesUtils sharedPreferencesUtils;
    private HotWebsiteDialog urlDia;
    private LinearLayout topLayout;
    private TextView urlText;
    private ImageView imgUserIcon;
    private LinearLayout routeSwitchLayout;
    private LinearLayout tipsLayout;
    private TextView tipsTv;
    private Dialog tipsDia;
    private ServerInfoData currentConnectNode;
    private TextView lineRefreshTv;
    private VpnConnectedManager vpnManager;
    public DrawerLayout mDrawerLayout;
    public boolean isHintBanner;

    /**
     * true shows the connected icon and text and records a start unless returning from Settings;
     * false cancels the timeout and, if the tunnel is not running, restores the idle controls.
     */
    private void changeSwitch(boolean needChange) {

        int resImg = R.mipmap.connect;
        if (needChange) {
            resImg = R.mipmap.connect4;
        }

        imgUserIcon.setImageResource(resImg);

        if (needChange) {
            animateImgIcon(false, 4);
            contentTv.setText(getString(R.string.connect_4));

            // A true setStarted means the view was reached by coming back from Settings; the flag
            // is consumed without logging or stamping a new start.
            if (setStarted) {
                setStarted = false;
            } else {
                // The "connected" log is sent 2000 ms later rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MemberApi.extend_log(MainActivity.this, 18, "", "vpn连接成功");
                    }
                }, 2000);

                //连接成功，开始记录
                if (sharedPreferencesUtils != null) {
                    DurationData reportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "reportData");
                    if (reportData == null) {
                        reportData = new DurationData();
                    }

                    reportData.setUseVpnStarTimeDate(new Date());
                    SharedPreferencesUtils.putBean(MainActivity.this, "reportData", reportData);
                }
            }
        } else {
            if (connectionTimedOutHandler != null) {
                connectionTimedOutHandler.removeCallbacks(connectionTimedOutRun);
                if (!vpnIsRunning()) {
                    connectNode = false;
                    contentTv.setText(getString(R.string.connect_6));
                    imgIcon.setImageResource(R.drawable.connect_icon);
                    animateImgIcon(false, 0);

                    imgUserIcon.setEnabled(true);

                    routeSwitchLayout.setClickable(true);
                }

            }

        }

    }

    private ProgressDialog progressDialog;

    /**
     * Dismisses any earlier dialog, then shows a modal, non-cancelable spinner. The returned
     * main-looper handler dismisses it on any message, so recovery() can queue the dismissal
     * behind the current work.
     */
    private Handler showProgress(int msg) {
        clearDialog();
        progressDialog = ProgressDialog.show(this, "", getString(msg), true, false);
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                clearDialog();
            }
        };
    }

    /**
     * Used when the user refuses VPN consent: clears the timeout, restores the idle view if
     * nothing is running, drops the pending connect and closes any dialog.
     */
    private void cancelStart() {
        if (connectionTimedOutHandler != null) {
            connectionTimedOutHandler.removeCallbacks(connectionTimedOutRun);
            if (!vpnIsRunning()) {
                showDisconnectUI();
                connectNode = false;
            }
        }
        clearDialog();
    }


    /**
     * In NAT mode the tunnel starts without VpnService consent. Otherwise VpnService.prepare
     * returns an intent when consent is still needed and null when it is already granted. In the
     * null case RESULT_OK is posted to onActivityResult, which reaches serviceLoad while
     * isPermission is true; posting defers it until the current callback returns.
     */
    private void prepareStartService() {
        if (ShadowsocksApplication.app.isNatEnabled()) {
            serviceLoad();
        } else {
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_CONNECT);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onActivityResult(REQUEST_CONNECT, Activity.RESULT_OK, null);
                    }
                });
            }
        }
    }

    /**
     * Created lazily by initDuration or onAdEvent. While it is null, the polling service was never
     * started, so clearDuration skips stopping it.
     */
    public AlarmManager alarmManager;

    /**
     * Sends the finished usage record and starts a new one. Times are sent only when onStop stored
     * an app end stamp: app time runs from that stamp to now. VPN time runs from the start stamp
     * to now while running (and the new record starts now), or from start to end stamp when
     * stopped. With no user id it only clears state.
     */
    private void reportData() {
        if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
            clearDuration();
            return;
        }

        Date curDate = new Date();
        DurationData reportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "reportData");
        DurationData data = new DurationData();
        if (reportData != null) {
            Date useAppEndTimeDate = reportData.getUseAppEndTimeDate();
            if (useAppEndTimeDate != null) {
                long appDuration = StringUtils.calDateDifferent(useAppEndTimeDate.getTime(), curDate.getTime());
                data.setAppDuration(appDuration);

                long vpnDuration = 0;
                if (vpnIsRunning()) {
                    Date useVpnStarTimeDate = reportData.getUseVpnStarTimeDate();
                    if (useVpnStarTimeDate != null) {
                        vpnDuration = StringUtils.calDateDifferent(useVpnStarTimeDate.getTime(), curDate.getTime());
                    }
                    data.setUseVpnStarTimeDate(curDate);

                } else {
                    Date useVpnEndTimeDate = reportData.getUseVpnEndTimeDate();
                    Date useVpnStarTimeDate = reportData.getUseVpnStarTimeDate();
                    if (useVpnEndTimeDate != null && useVpnStarTimeDate != null) {
                        vpnDuration = StringUtils.calDateDifferent(useVpnStarTimeDate.getTime(), useVpnEndTimeDate.getTime());
                    }
                    data.setUseVpnEndTimeDate(curDate);
                }
                data.setVpnDuration(vpnDuration);
                data.setUserId(ShadowsocksApplication.getUser_id());
                data.setDate(StringUtils.getDate2String(curDate));
                // The abnormal-exit bean is replaced with a fresh DurationData before the current
                // record goes to DurationService.
                SharedPreferencesUtils.putBean(MainActivity.this, "abnormalExitDura", new DurationData());
                data.setType(0);

                Intent serviceIntent = DurationService.newIntent(MainActivity.this);
                serviceIntent.putExtra("data", data);
                startService(serviceIntent);
            }

        }
        // Written whether or not anything was sent, so the next cycle starts from a record whose
        // VPN end time is now.
        data.setType(0);
        data.setUseVpnEndTimeDate(curDate);
        SharedPreferencesUtils.putBean(MainActivity.this, "reportData", data);

    }

    //退出时启动服务
    private void initDuration() {
        // Called from onStop. First it resends pending records: abnormal exit (type 4), error
        // (type 1), and no-network (type 2, only once the network is back), each only with nonzero
        // app time. Then it stamps the app end time that reportData later measures from, and
        // starts the BroadReceiver polling alarm with interval argument 10.
        if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
            return;
        }

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }

        DurationData exitReportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "abnormalExitDura");
        if (exitReportData != null && exitReportData.getAppDuration() != 0 && exitReportData.getType() == 4) {
            Intent serviceIntent = DurationService.newIntent(MainActivity.this);
            LogUtils.loge("abnormalExitDura-->" + exitReportData.toString());
            serviceIntent.putExtra("data", exitReportData);
            startService(serviceIntent);
        }

        DurationData errorReportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "errorDura");
        if (errorReportData != null && errorReportData.getAppDuration() != 0 && errorReportData.getType() == 1) {
            Intent serviceIntent = DurationService.newIntent(MainActivity.this);
            serviceIntent.putExtra("data", errorReportData);
            startService(serviceIntent);
        }

        DurationData noNetworkReportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "noNetworkErrorDura");
        if (noNetworkReportData != null && noNetworkReportData.getAppDuration() != 0 && noNetworkReportData.getType() == 2) {
            if (NetWorkUtils.isConnected(MainActivity.this)) {
                Intent serviceIntent = DurationService.newIntent(MainActivity.this);
                serviceIntent.putExtra("data", noNetworkReportData);
                startService(serviceIntent);
            }
        }

        DurationData reportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "reportData");
        if (reportData == null) {
            reportData = new DurationData();
        }

        reportData.setUseAppEndTimeDate(new Date());
        SharedPreferencesUtils.putBean(MainActivity.this, "reportData", reportData);
        //后台运行启动服务
        PollingUtils.startPollingService(this, alarmManager, 10, BroadReceiver.class, PollingUtils.ACTION);


    }

    /**
     * Resets BroadReceiver.num and stops polling only if the alarm manager was created; the usage
     * record is reset in every case. It is reached from reportData without a user, from onDestroy
     * and from ClearDurationEvent.
     */
    public void clearDuration() {
        if (alarmManager != null) {
            BroadReceiver.num = 0;
            PollingUtils.stopPollingService(this, alarmManager, BroadReceiver.class, PollingUtils.ACTION);
        }
        SharedPreferencesUtils.putBean(MainActivity.this, "reportData", new DurationData());

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main1);


        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
        pingAlarmReceiver = new PingAlarmReceiver();
        // From Android 13 a runtime receiver needs an export flag; RECEIVER_NOT_EXPORTED limits it
        // to broadcasts from this app, which is all startAdViewAlarm sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pingAlarmReceiver, new IntentFilter(PingAlarmReceiver.class.getName()), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pingAlarmReceiver, new IntentFilter(PingAlarmReceiver.class.getName()));
        }
        // The argument is not read; the manager is set up for SSR whenever it is missing or on
        // another protocol.
        initVpnManager(-1);
        // initView builds the drawer, logs the app open and, under V2RAY with a user, starts a
        // node fetch.
        initView();
        routeSwitchLayout = findViewById(R.id.route_switch_layout);
        lineRefreshTv = findViewById(R.id.line_refresh_tv);
        //设置线路
        boolean switchPro = sharedPreferencesUtils.getPreferenceValue("switchPro", false);
        // Route label for SSR: a placeholder when there is no default profile, otherwise the saved
        // "switchregion" when a manual switch is on, falling back to the profile's region.
        if (VpnConnectedManager.getInstance().getProtocolType() == VpnConnectedManager.ProtocolType.SSR) {
            Profile profileSet = ShadowsocksApplication.app.profileManager.getdefaultProfile();
            if (profileSet == null) {
                lineRefreshTv.setText(R.string.line_refresh_tv);
            } else {
                if (switchPro) {
                    String region = sharedPreferencesUtils.getPreferenceValue("switchregion", profileSet.server_region);
                    lineRefreshTv.setText(region);
                } else {
                    lineRefreshTv.setText(profileSet.server_region);
                }
            }
        }


        // Without a user id the app logs in, and that chain loads user info and nodes; with one,
        // only the scrolling notice (type 0) is fetched here.
        if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
            autoLogin();
        } else {
            getTips(0);
        }


        // The popup notice (type 1) is shown at most once a day to users whose setmeal_type is 0.
        // frequency 0 means it has never been shown, and otherwise the stored date is tested with
        // StringUtils.isToday. tips() saves the new date before the fetch.
        if (!StringUtils.isEmpty(ShadowsocksApplication.getUser_id()) &&
                ShadowsocksApplication.getSetmeal_type() == 0) {
            String date = sharedPreferencesUtils.getPreferenceValue("date", "");
            int frequency = sharedPreferencesUtils.getPreferenceValue("frequency", 0);
            if (frequency == 0) {
                tips();
                getTips(1);
            } else if (!StringUtils.isToday(date)) {
                tips();
                getTips(1);
            }

        }


        imgUserIcon = findViewById(R.id.img_user_icon);
        imgIcon = findViewById(R.id.img_icon);
        topLayout = findViewById(R.id.top_layout);
        bottomSv = findViewById(R.id.bottom_sv);

        contentTv = findViewById(R.id.content_tv);
        urlText = findViewById(R.id.url_text);
        tipsLayout = findViewById(R.id.tips_layout);
        tipsTv = findViewById(R.id.tips_tv);
        adBannerViewContainer = findViewById(R.id.ad_view_container);
        tipsTv.setSelected(true);


        // Connect button. With no tunnel and no user it logs in. If running, it stops the tunnel
        // and logs code 8 after 2000 ms. With nodes loaded it connects. While a fetch is in flight
        // it shows a toast. Otherwise it sets the pending flag and fetches nodes, so connectNode
        // runs when they arrive.
        imgUserIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!vpnIsRunning() && StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
                    autoLogin();
                } else {
                    if (vpnIsRunning()) {
                        serviceStop();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MemberApi.extend_log(MainActivity.this, 8, "", "断开vpn");
                            }
                        }, 2000);

                    } else {

                        if (requestServer) {
                            connectVpn(false);
                        } else {
                            if (isLoadingNode) {
                                ToastUtils.showLong("正在刷新节点，请稍后重试");
                            } else {
                                //重新请求节点
                                connectNode = true;
                                getDomesticServer(false);
                            }

                        }


                    }
                }

            }
        });

        findViewById(R.id.main_menu).setOnClickListener(this);
        findViewById(R.id.url_navigation).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.route_switch_layout).setOnClickListener(this);

        adGoogleContainerView = findViewById(R.id.ad_google_view_container);

        // Ads are requested 1500 ms after creation: position 1 (splash) and position 2 (banner),
        // each handled in getAd's callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAd(1);
                getAd(2);

            }
        }, 1500);

        if (savedInstanceState != null) {
            LogUtil.e("onCreate----  " + savedInstanceState.getBoolean("isConnected"));
        }
        // After recreation, the connected view is restored only when the saved state says
        // connected and the tunnel is still running.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConnected") && vpnIsRunning()) {
            showConnectedUI();
        }

    }

    /**
     * Non-null while the minute timer is active; stopRefreshData disposes and nulls it so
     * timerRefreshData can start a new one.
     */
    private Disposable disposable;

    //每分钟刷新
    private void timerRefreshData() {
        if (disposable == null) {
            // First tick after 60000 ms, then every 60000 ms; ticks run on the main thread because
            // observeOn moves them there.
            disposable = Observable.interval(60 * 1000, 60 * 1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            // Once the tunnel is down, the timer stops itself rather than
                            // reconnecting.
                            if (!vpnIsRunning()) {
                                stopRefreshData();
                                return;
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // With no known expiry, the node is refreshed at once through
                            // connectVpn(true), which calls connectNode in refresh mode.
                            if (StringUtils.isEmpty(protocolParamExpiredAt)) {
                                //如果节点错误，节点更新，重新获取
                                stopRefreshData();
                                connectVpn(true);
                                return;
                            }

                            Calendar curTime = Calendar.getInstance();
                            // The time compared is one minute ahead of now, so the node is treated
                            // as expiring a minute early and refreshed before its parameters
                            // lapse.
                            curTime.add(Calendar.MINUTE, 1);//预留一分钟，提前刷新
                            boolean expired = StringUtils.isExpire(sdf.format(curTime.getTime()), protocolParamExpiredAt);
                            if (expired) {
                                stopRefreshData();
                                connectVpn(true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // RxJava ends the subscription after an error, so the field is cleared
                            // to let the next timerRefreshData call start a new timer.
                            disposable = null;
                        }
                    });
        }

    }

    public void stopRefreshData() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate to restore the connected view when the activity is recreated.
        outState.putBoolean("isConnected", vpnIsRunning());
        LogUtil.e("onSaveInstanceState----");
    }

    public void initVpnManager(int protocolType) {
        // The manager is reinitialised only when missing or on another protocol; init and the
        // listener are applied each time, so the screen keeps receiving callbacks.
        if (vpnManager == null || vpnManager.getProtocolType() != VpnConnectedManager.ProtocolType.SSR) {
            vpnManager = VpnConnectedManager.getInstance();
            vpnManager.setProtocolType(VpnConnectedManager.ProtocolType.SSR);
            vpnManager.init(this);
            vpnManager.setConnectListener(connectListener);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private PingAlarmReceiver pingAlarmReceiver;

    /**
     * Fired by the alarm from onAdEvent. It unhides the ad container for the current source and
     * reloads the Facebook banner when the manager reports one as shown. It then cancels the alarm
     * so no further broadcasts arrive; clearing isHintBanner lets initBannerAd show the banner
     * again.
     */
    public class PingAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isHintBanner = false;
            if (adFrom == 1) {
                adGoogleContainerView.setVisibility(View.VISIBLE);
            } else if (adFrom == 3) {
                mNativeBannerAdContainer.setVisibility(View.VISIBLE);
                if (mAdManager.isShowFbBanner()) {
                    mAdManager.loadFacebookBannerAd(MainActivity.this);
                }
            }
            stopAdViewAlarm(MainActivity.this, PingAlarmReceiver.class, alarmManager);
        }
    }

    /**
     * Schedules a broadcast whose action is the class name, limited to this package, matching the
     * filter set in onCreate. From M on it is a one-shot exact wakeup that may fire in idle mode;
     * on KitKat it is a plain exact one-shot. Below that it repeats every interval starting now.
     * For example, 600 gives 600 × 1000 = 600000 ms, ten minutes after the current elapsed
     * realtime.
     */
    public void startAdViewAlarm(Context mContext, Class<?> clss, AlarmManager alarm, long frequency) {
        if (alarm != null) {
            Intent intent = new Intent(clss.getName()).setPackage(mContext.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + frequency * 1000, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + frequency * 1000, pi);

            } else {
                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), frequency * 1000, pi);  //millis为时间间隔

            }

        }
    }

    /**
     * Builds an equal PendingIntent (same action, package and request code 0) so that cancel
     * matches the one scheduled; flag differences do not affect the match.
     */
    public void stopAdViewAlarm(Context mContext, Class<?> clss, AlarmManager alarm) {
        if (alarm != null) {
            Intent intent = new Intent(clss.getName()).setPackage(mContext.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarm.cancel(pi);
        }
    }


    /**
     * Refresh mode (true) goes straight to connectNode. A user connect first needs a node: an SSR
     * default profile with a server, or a V2RAY node. Missing ones trigger a toast and a node
     * fetch. With no network it only toasts. Before nodes load it sets the pending flag; otherwise
     * it connects now.
     */
    private void connectVpn(boolean disconnection) {


        if (!disconnection) {


            boolean noNode = false;
            if (vpnManager != null && vpnManager.getProtocolType() == VpnConnectedManager.ProtocolType.SSR) {
                Profile profile = ShadowsocksApplication.app.profileManager.getdefaultProfile();
                if (profile == null || profile.default_server == -1) {
                    noNode = true;
                }
            } else if (vpnManager != null && vpnManager.getProtocolType() == VpnConnectedManager.ProtocolType.V2RAY) {
                if (currentConnectNode == null) {
                    noNode = true;
                }
            }

            if (noNode) {
                ToastUtils.showShort("線路查詢失敗，請稍後再試");
                getDomesticServer(true);
                return;
            }


            if (!NetWorkUtils.isConnected(MainActivity.this)) {
                ToastUtils.showShort(getString(R.string.error_20));
            } else {
                //正在测速
                if (!requestServer) {
                    // The pending flag makes the running node fetch call connectNode(false) when
                    // it succeeds.
                    connectNode = true;

                } else {
                    connectNode(disconnection);
                }
            }

        } else {
            connectNode(disconnection);
        }


    }


    /**
     * Disables the connect button and the route switch during an attempt and starts the icon
     * animation from frame 0.
     */
    private void showConnectingUI() {

        routeSwitchLayout.setClickable(false);
        contentTv.setText(getString(R.string.connect_2));

        imgUserIcon.setEnabled(false);
        imgUserIcon.setImageResource(R.mipmap.connect);
        imgIcon.setImageResource(R.drawable.connect_icon);
        animateImgIcon(true, 0);

    }

    /**
     * Re-enables the controls, stops the icon on frame 0, and stops the expiry timer because no
     * tunnel is left to refresh.
     */
    private void showDisconnectUI() {

        contentTv.setText(getString(R.string.connect_6));
        imgIcon.setImageResource(R.drawable.connect_icon);
        animateImgIcon(false, 0);

        imgUserIcon.setEnabled(true);
        imgUserIcon.setImageResource(R.mipmap.connect);
        routeSwitchLayout.setClickable(true);
        stopRefreshData();

    }


    /**
     * Stops the icon on frame 4, the frame the connected state uses.
     */
    private void showConnectedUI() {

        //底部信息
        imgUserIcon.setEnabled(true);
        imgUserIcon.setImageResource(R.mipmap.connect4);
        imgIcon.setImageResource(R.mipmap.icon4);
        routeSwitchLayout.setClickable(true);
        animateImgIcon(false, 4);
        contentTv.setText(getString(R.string.connect_4));

    }

    /**
     * Runs only when the manager allows a request for slot 2. A View can have only one parent, so
     * the ad is detached from any earlier container before being added. Any exception during the
     * swap is swallowed.
     */
    private void loadGoogleBanner() {
        if (!mAdManager.isRequestAd(this, 2)) {
            return;
        }
        adGoogleContainerView.setVisibility(View.VISIBLE);
        if (mAdManager.isReloadGoogleBanner()) {
            mAdManager.loadGoogleAd(this);
        }
        AdView ad = mAdManager.getmGoogleBannerAd();

        if (ad == null) {
            return;
        }
        try {
            LogUtil.e("msg-------------loadGoogleBanner");
            ViewGroup parent = (ViewGroup) ad.getParent();
            if (parent != null) {
                parent.removeView(ad);
            }
            adGoogleContainerView.removeAllViews();
            adGoogleContainerView.addView(ad);
        } catch (Exception e) {
        }

    }


    /**
     * Dispatch by source. Source 2 shows the image banner only when adList has entries; source 1
     * reloads the Google interstitial when the last one was not shown; source 3 handles the
     * Facebook banner and interstitial.
     */
    private void initBannerAd(int adFrom) {
        if (adFrom == 2) {
            if (adList != null && adList.size() > 0) {
                adBannerViewContainer.setVisibility(View.VISIBLE);
                initBannerAd();
            }

        } else if (adFrom == 1) {
            if (mAdManager.isRequestAd(this, 1)) {
                if (!mAdManager.isShowInterstitialAd()) {//展示上次插页广告没有成功
                    mAdManager.loadGoogleInterstitialAd(this);
                }
            }
        } else if (adFrom == 3) {
            // The source-3 reload flag starts true, is cleared when a Facebook banner is already
            // loaded (which is then shown unless hidden after a click), and is set again while no
            // interstitial is ready. A reload therefore happens whenever either ad is missing.
            boolean isShowBanner = true;//需要重新加载广告

            boolean isShowInterstitial = false;//插页广告已加载
            if (mAdManager.isShowFbBanner()) {
                isShowBanner = false;
                if (!isHintBanner) {
                    showFbBannerAd();
                }
            }
            if (!mAdManager.isShowInterstitialAd()) {
                isShowBanner = true;
            } else {
                isShowInterstitial = true;
            }
            // A ready interstitial is offered through adDialog only while the VPN is running.
            if (isShowInterstitial && vpnIsRunning()) {
                adDialog();
            }

            // Without a VPN connection the source-3 loads stop here; onConnectSuccess calls this
            // again once connected.
            if (!Utils.isConnectVpn()) {
                return;
            }
            if (isShowBanner) {
                // Loads happen only when the manager's network check reports success: the banner
                // if none is shown, and the interstitial only with the tunnel running.
                mAdManager.checkNetWork(new AdManager.OnConnectSuccess() {
                    @Override
                    public void onConnectSuccess(boolean isConnection) {
                        if (isConnection) {
                            if (!mAdManager.isShowFbBanner()) {
                                mAdManager.loadFacebookBannerAd(MainActivity.this);//更新Fb展示广告

                            }
                            if (vpnIsRunning() && !mAdManager.isShowInterstitialAd()) {//展示Fb 插页没有成功
                                mAdManager.loadFbInterstitialAd(MainActivity.this);//更新Fb插页广告
                            }
                        }
                    }
                });
            }

        }

    }

    private boolean vpnIsRunning() {
        return vpnManager != null && vpnManager.isRunning();
    }

    /**
     * Creates the manager once, with the adFrom current at that moment; a loaded rewarded ad opens
     * adDialog so the user can choose to watch it.
     */
    private void initAdManager() {
        if (mAdManager == null) {
            mAdManager = AdManager.getInstance(adFrom);
            mAdManager.setRewardedLoadListener(new AdManager.OnRewardedLoadSuccess() {
                @Override
                public void onLoadSuccess() {
                    adDialog();
                }
            });
        }


    }

    /**
     * Finds the container and inflates the banner layout once (not attached on inflate, added at
     * most once). On each call it unregisters the ad's previous views, rebuilds the AdOptionsView
     * and rebinds the text through inflateAd. It returns early when the manager holds no ad.
     */
    public void showFbBannerAd() {

        if (mNativeBannerAdContainer == null) {
            mNativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
            mFacebookAdView = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.native_banner_ad_unit, mNativeBannerAdContainer, false);
            mAdChoicesContainer = mFacebookAdView.findViewById(R.id.ad_choices_container);
        }

        NativeBannerAd nativeAd = mAdManager.getMfbBannerAd();

        if (nativeAd == null) {
            return;
        }

        if (mNativeBannerAdContainer.getVisibility() == View.GONE) {
            mNativeBannerAdContainer.setVisibility(View.VISIBLE);
        }


        if (!isAdViewAdded) {
            isAdViewAdded = true;
            mNativeBannerAdContainer.addView(mFacebookAdView);
        }


        nativeAd.unregisterView();

        AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, nativeAd, mNativeBannerAdContainer, AdOptionsView.Orientation.HORIZONTAL, 20);
        mAdChoicesContainer.removeAllViews();
        mAdChoicesContainer.addView(adOptionsView);

        inflateAd(nativeAd, mFacebookAdView);
        // The touch listener only logs which part was pressed; returning false leaves the event
        // unconsumed, so the SDK's own click handling still runs.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = view.getId();
                    if (id == R.id.native_ad_call_to_action) {
                        Log.d(TAG, "Call to action button clicked");
                    } else if (id == R.id.native_icon_view) {
                        Log.d(TAG, "Main image clicked");
                    } else {
                        Log.d(TAG, "Other ad component clicked");
                    }
                }
                return false;
            }
        });


    }

    /**
     * Binds title, social text, sponsored label and call-to-action. The button becomes INVISIBLE
     * rather than GONE when there is no action, so the layout keeps its space. Only that button is
     * registered as clickable, together with the icon view.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd, View adView) {


        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());


        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                mNativeBannerAdContainer, nativeAdIconView, clickableViews);

        sponsoredLabel.setText(R.string.sponsored);
    }

    /**
     * adList is filled only from banner-position replies with source 2; the click, page and close
     * listeners index into it by banner position.
     */
    private Banner banner;
    private List<AdPageData> adList;

    /**
     * Listeners are attached only when the banner view is first found; each later call just
     * rebuilds the image URL list from adList and restarts the banner, which advances every 3000
     * ms.
     */
    private void initBannerAd() {
        if (banner == null) {
            banner = (Banner) findViewById(R.id.banner);
            banner.setDelayTime(3000);
            banner.setBannerAnimation(Transformer.Default);
            banner.setImageLoader(new GlideImageLoader());
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // A click queues report "4" for ad type 2. act_type 2 opens jump_url in the
                    // default browser, and act_type 3 downloads jump_url, which download installs
                    // if it ends in ".apk".
                    AdPageData data = adList.get(position);
                    //广告行为上报  4 点击广告
                    AdPreference.getInstance(MainActivity.this).saveAdBehaviorReport(data.getId(), 2, "4");
                    int actType = data.getAct_type();
                    if (actType == 2) {
                        //浏览器打开
                        Utils.openWebForDefaultBrowser(MainActivity.this, data.getJump_url());
                    } else if (actType == 3) {
                        ToastUtils.showLong("开始下载");
                        download(adList.get(position), false);
                    }

                }
            });


            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Exposure "3" is queued once per newly selected page and not while paused;
                    // the bounds check guards against a position past the current list.
                    if (!isPause) {
                        if (currentBannerPosition == position) return;

                        currentBannerPosition = position;
                        if (currentBannerPosition != -1 && currentBannerPosition < adList.size()) {
                            AdPageData data = adList.get(currentBannerPosition);
                            //广告行为上报  3 广告曝光。广告首帧照片展示即为一次广告曝光。
                            AdPreference.getInstance(MainActivity.this).saveAdBehaviorReport(data.getId(), 2, "3");

                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Closing queues report "2" for the page in view, stops autoplay and hides the
            // container; it reappears only through a later initBannerAd(2).
            findViewById(R.id.close_ad_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //广告行为上报  2 点击关闭
                    if (currentBannerPosition != -1 && currentBannerPosition < adList.size()) {
                        AdPageData data = adList.get(currentBannerPosition);
                        AdPreference.getInstance(MainActivity.this).saveAdBehaviorReport(data.getId(), 2, "2");

                    }
                    banner.stopAutoPlay();
                    adBannerViewContainer.setVisibility(View.GONE);
                }
            });
        }

        //设置图片集合
        List pathList = new ArrayList();
        for (AdPageData url : adList) {
            pathList.add(url.getImg_url());
        }
        banner.setImages(pathList);
        banner.start();
    }


    /**
     * Stretches each image to its view and loads the URL through Glide with a disk cache of the
     * decoded resource. Loading is skipped once the activity is finishing or destroyed, because
     * Glide.with rejects a destroyed activity.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (!isDestroy(MainActivity.this)) {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                if (!isDestroy(MainActivity.this)) {

                    Glide.with(MainActivity.this).load((String) path)
                            .apply(options)
                            .into(imageView);
                }
            }
        }
    }


    /**
     * Saves now as the last popup date and marks it as shown once, so the daily check in onCreate
     * skips the popup until StringUtils.isToday fails.
     */
    private void tips() {
        Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(curDate);
        sharedPreferencesUtils.setPreferenceValue("date", date);
        sharedPreferencesUtils.setPreferenceValue("frequency", 1);
    }


    /**
     * Signs platform and app_name, then asks for notices of the given type. Type 0 fills the
     * scrolling bar with the first notice (or a default string) and opens its jump_url on tap;
     * type 1 shows the first notice in a dialog. Empty or "null" data and every failure are
     * ignored.
     */
    private void getTips(int notice_type) {
        // TreeMap keeps its keys sorted, so the string built for signing has a stable key order.
        TreeMap<String, Object> treeMap = new TreeMap();
        treeMap.put("platform", 1);
        treeMap.put("app_name", "houwang");

        String paramSrc = StringUtils.getParamSrc(treeMap);
        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/get_notice")
                .addInfoMap(treeMap)
                .addInfoMapParam("sign", MD5Utils.sign(paramSrc))
                .addInfoMapParam("notice_type", notice_type)
                .addInfoMapParam("extend_source", Constants.EXTEND_SOURCE)
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {
                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {

                        String data = obj.optString("data");
                        if (CommonUtil.isEmpty(data) || "null".equals(data.toLowerCase())) {
                            return;
                        }

                        LinkedList<GetNoticeData> noticeDataList = new Gson().fromJson(data, new TypeToken<LinkedList<GetNoticeData>>() {
                        }.getType());
                        if (noticeDataList.size() > 0 && notice_type == 0) {
                            tipsLayout.setVisibility(View.VISIBLE);
                            tipsTv.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(noticeDataList.get(0).getNotice())) {
                                tipsTv.setText(noticeDataList.get(0).getNotice());
                            } else {
                                tipsTv.setText(getString(R.string.tips_text1));
                            }
                            if (!TextUtils.isEmpty(noticeDataList.get(0).getJump_url())) {
                                tipsTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        jumpToBrowser(noticeDataList.get(0).getJump_url(), -1, "", false);
                                    }
                                });
                            }
                        } else if (noticeDataList.size() > 0 && notice_type == 1) {
                            if (!TextUtils.isEmpty(noticeDataList.get(0).getNotice())) {
                                String notice = noticeDataList.get(0).getNotice();
                                // The literal matches two backslashes followed by n or t; for
                                // example a stored a\\nb becomes a, newline, b. tipsDialog then
                                // converts the single-backslash forms.
                                notice = notice.replace("\\\\n", "\n");
                                notice = notice.replace("\\\\t", "\t");
                                tipsDialog(getString(R.string.tips_title), notice);
                            }
                        }

                    }

                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {

                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {

                    }

                });
    }


    @Override
    protected void mOnClick(View v) {

    }


    /**
     * Menu, share and route switch all call autoLogin first when there is no user id. URL
     * navigation opens the hot-site dialog only when urlDiaFlag says it is not already shown; the
     * dialog's cancel listener clears the flag again.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.main_menu) {
            if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
                autoLogin();
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }

        } else if (v.getId() == R.id.share_layout) {
            if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
                autoLogin();
            } else {
                startActivity(new Intent(this, ShareActivity.class));
            }
        } else if (v.getId() == R.id.route_switch_layout) {
            if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
                autoLogin();
            } else {
                MemberApi.extend_log(this, 20, "", "点击切换节点按钮");
                startActivity(new Intent(this, RouteSwitchActivity.class));
            }
        } else if (v.getId() == R.id.url_navigation) {
            if (!urlDiaFlag) {

                if (!isFinishing()) {
                    if (urlDia != null) {
                        urlDiaFlag = true;
                        urlDia.show();//显示出来
                        urlText.setText(getString(R.string.text2));
                    }
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("user", ShadowsocksApplication.getUser_id());
                map.put("extend_source", Constants.EXTEND_SOURCE + "");
                map.put("url_name", "");
                MobclickAgent.onEvent(MainActivity.this, "70005", map);
                MemberApi.extend_log(this, 9, "", "网址弹层");
            }
        }

    }

    /**
     * Updates the route label and toasts. With the tunnel running it stops and, 300 ms later,
     * connects again with connectNode(false); without a tunnel only the label changes.
     */
    public void routeDia(String region) {
        setLineRefreshTv(region);

        //显示切换成功
        ToastUtils.showLong("切換成功");
        //断开重新连接
        if (vpnIsRunning()) {
            serviceStop();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectNode(false);
                }
            }, 300);
        }
    }

    public void setLineRefreshTv(String region) {
        if (lineRefreshTv != null) {
            lineRefreshTv.setText(region);
        }
    }


    //侧边栏
    private void initView() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navdrawer);
        if (linkedList == null) {
            linkedList = new LinkedList<Object[]>();
        }


        String user_id = ShadowsocksApplication.getUser_id();
        if (!StringUtils.isEmpty(user_id)) {
            linkedList.add(new Object[]{R.mipmap.tourist, getString(R.string.hello1) + user_id});
        } else {
            linkedList.add(new Object[]{R.mipmap.tourist, getString(R.string.hello)});
        }

        linkedList.add(new Object[]{R.mipmap.set, getString(R.string.menu_set)});
        linkedList.add(new Object[]{R.mipmap.help, getString(R.string.problem_report)});
        linkedList.add(new Object[]{R.mipmap.telegram_munu, getString(R.string.contact_us)});
        linkedList.add(new Object[]{R.mipmap.version, getString(R.string.menu_version) + "：" + Constants.CURRENT_VERSION_NAME});


        adapter = new MenuCustomAdapter(linkedList, this);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every drawer tap from a logged-out state triggers login and closes the drawer
                // instead of opening the item.
                if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
                    autoLogin();
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    switch (position) {
                        case 0:
                            //头部
                            mDrawerLayout.closeDrawer(mDrawerList);
                            break;
                        case 1:
                            //设置
                            if (vpnIsRunning()) {
                                // Opening Settings while running sets setStarted, so onResume
                                // reconnects with whatever mode Settings leaves.
                                setStarted = true;
                            }
                            Intent setIntent = new Intent(MainActivity.this, SetActivity.class);
                            startActivity(setIntent);
                            closeDrawer();
                            break;
                        case 2:
                            //反馈
                            Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                            startActivity(intent);
                            closeDrawer();
                            break;
                        case 3://联系我们
                            AlertDialog.Builder versionBuilder = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.description)).setMessage(getString(R.string.contact_us_content)).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!isFinishing()) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // The group link comes from telegram_url in the user-info
                                        // replies; while it is empty the confirm button only
                                        // closes the dialog.
                                        if (!StringUtils.isEmpty(Constants.user_group_url)) {
                                            jumpToBrowser(Constants.user_group_url, -1, "", false);
                                        }
                                    }
                                }
                            });
                            if (!isFinishing()) {
                                versionBuilder.create().show();
                            }
                            mDrawerLayout.closeDrawer(mDrawerList);
                            break;
                        case 4://当前版本
                            // Mode 1 is the manual check, which toasts when the app is already on
                            // the latest version.
                            versionCheck(1);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        MemberApi.extend_log(this, 3, "", "打开APP");

        // Under V2RAY with a user, nodes are fetched here.
        if (VpnConnectedManager.getInstance().getProtocolType() == VpnConnectedManager.ProtocolType.V2RAY && !StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
            getDomesticServer(false);
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The URL dialog is built on the first focus, because urlPopup reads view heights that are
        // zero before layout.
        if (hasFocus) {
            if (urlDia == null) {
                urlPopup();
            }
        }


    }

    private boolean urlDiaFlag = false;

    //热门网址弹层
    public void urlPopup() {

        // bottom is what the drawer has left below the top layout and bottom scroll view, so
        // height works out to top plus bottom scroll view minus 20 px. For example a 2000 px
        // drawer with 300 and 900 px children gives bottom 800 and height 1180.
        int bottom = (mDrawerLayout.getHeight() - topLayout.getHeight() - bottomSv.getHeight());

        int height = mDrawerLayout.getHeight() - bottom - 20;


        urlDia = new HotWebsiteDialog(this, height);
        urlDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                urlDiaFlag = false;
                urlText.setText("打開國外熱門網址");

            }
        });

    }


    //跳转浏览器
    private void jumpToBrowser(String socksUrl, int type, String host, boolean sendBroadcast) {
        if (StringUtils.isEmpty(socksUrl)) {
            ToastUtils.showShort("跳轉瀏覽器失敗，url無效");
            return;
        }
        try {
            Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(socksUrl));
            startActivity(action);

            if (type != -1) {

                MemberApi.extend_log(this, type, host, "");


                if (sendBroadcast) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("user", ShadowsocksApplication.getUser_id());
                    map.put("extend_source", Constants.EXTEND_SOURCE + "");
                    map.put("url_name", host);
                    MobclickAgent.onEvent(MainActivity.this, "70005", map);
                }
            }

        } catch (ActivityNotFoundException e) {
            try {
                ToastUtils.showShort("跳轉瀏覽器失敗");
                Intent action = new Intent();
                action.setAction(Intent.ACTION_VIEW);
                action.setData(Uri.parse("market://details?id=com.tencent.mtt"));
                startActivity(action);
            } catch (Exception ex) {
                ToastUtils.showShort("請先下載瀏覽器再重新打開");
            }
        }

    }

    //关闭侧边栏
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }, 100);
        }

    }

    //登陆成功后，获取用户信息
    private void getUserInfo(String user_id, String authorization) {
        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/get_user_info")
                .addHeader("Authorization", authorization)
                .addInfoMapParam("user_id", user_id)
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {


                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        ToastUtils.showShort(errorMsg);
                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {
                        if (linkedList != null && linkedList.size() > 0) {
                            if (!TextUtils.isEmpty(user_id)) {
                                linkedList.set(0, new Object[]{R.mipmap.tourist, getString(R.string.hello1) + user_id});
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                //没有用户Id
                                linkedList.set(0, new Object[]{R.mipmap.tourist, getString(R.string.hello)});

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        //请求添加节点，如果使用账号成功
                        getDomesticServer(false);
                        // On Android, getString returns "null" for a JSON null and throws when the
                        // key is missing, which is why "null" values are normalised and why a
                        // missing field skips everything after it, including the Account row.
                        try {

                            String coin = "";
                            String flow = "";
                            String expire_at = "";
                            String setmeal_type = "";

                            String ip = "";
                            String invite_code = "";
                            ShadowsocksApplication.setUser_id(user_id);
                            if (!TextUtils.isEmpty(authorization)) {
                                ShadowsocksApplication.setAccess_token(authorization);
                            }

                            if (!TextUtils.isEmpty(obj.getString("telegram_url"))) {
                                Constants.user_group_url = obj.getString("telegram_url");
                            }

                            if (!TextUtils.isEmpty(obj.getString("coin"))) {
                                coin = obj.getString("coin");
                                ShadowsocksApplication.setCoin(coin);
                            }

                            if (!TextUtils.isEmpty(obj.getString("flow"))) {//流量
                                flow = obj.getString("flow");
                                ShadowsocksApplication.setFlow(flow);
                            }


                            int levelData = 1;
                            // The concatenation is never empty, so level is stored whenever getInt
                            // succeeds; a missing or non-numeric value throws into the catch.
                            if (!TextUtils.isEmpty(obj.getInt("level") + "")) {
                                levelData = obj.getInt("level");
                                ShadowsocksApplication.setLevel(levelData);
                            }

                            int setmeal_typeData = 0;
                            if (!TextUtils.isEmpty(obj.getInt("setmeal_type") + "")) {
                                setmeal_typeData = obj.getInt("setmeal_type");
                                ShadowsocksApplication.setSetmeal_type(setmeal_typeData);
                            }


                            if (!TextUtils.isEmpty(obj.getString("inviter"))) {
                                ShadowsocksApplication.setInviter(obj.getString("inviter"));
                            }

                            if (!TextUtils.isEmpty(obj.getInt("free_duration") + "")) {
                                ShadowsocksApplication.setFree_duration(obj.getInt("free_duration"));
                            }

                            if (!StringUtils.isEmpty(obj.getString("setmeal_expire_at"))) {
                                setmeal_type = obj.getString("setmeal_expire_at");
                                if (setmeal_type.equals("null")) {
                                    setmeal_type = "";
                                }
                                ShadowsocksApplication.setSetmeal_expire_at(setmeal_type);
                            }


                            if (!StringUtils.isEmpty(obj.getString("expire_at"))) {
                                expire_at = obj.getString("expire_at");
                                if (expire_at.equals("null")) {
                                    expire_at = "";
                                }
                                ShadowsocksApplication.setExpire_at(expire_at);
                            }

                            if (!StringUtils.isEmpty(obj.getString("try_begin_at"))) {
                                String try_begin_at = obj.getString("try_begin_at");
                                if (try_begin_at.equals("null")) {
                                    try_begin_at = "";
                                }
                                ShadowsocksApplication.setTry_begin_at(try_begin_at);
                            }

                            if (!TextUtils.isEmpty(obj.getString("invite_code"))) {
                                invite_code = obj.getString("invite_code");
                                ShadowsocksApplication.setInvite_code(invite_code);
                            }

                            if (!TextUtils.isEmpty(obj.getString("share_url"))) {
                                ShadowsocksApplication.setShare_url(obj.getString("share_url"));
                            }

                            if (!TextUtils.isEmpty(obj.getString("share_describe"))) {
                                ShadowsocksApplication.setShare_describe(obj.getString("share_describe"));
                            }

                            // Device rows are replaced: every stored row is deleted before the new
                            // list is inserted, and the first device's login_ip becomes the app
                            // IP.
                            String data = obj.optString("data");
                            if (!CommonUtil.isEmpty(data) && !"null".equals(data.toLowerCase())) {

                                List<LoginDevice> loginDevices = new Gson().fromJson(data, new TypeToken<List<LoginDevice>>() {
                                }.getType());
                                if (loginDevices != null && loginDevices.size() > 0) {

                                    ip = loginDevices.get(0).getLogin_ip();
                                    ShadowsocksApplication.setIp(ip);
                                    List<LoginDevice> currentLoginDeviceAll = ShadowsocksApplication.app.loginDeviceManager.getCurrentLoginDeviceAll();
                                    if (currentLoginDeviceAll != null && currentLoginDeviceAll.size() > 0) {
                                        for (int i = 0; i < currentLoginDeviceAll.size(); i++) {
                                            ShadowsocksApplication.app.loginDeviceManager.delLoginDevice(currentLoginDeviceAll.get(i));
                                        }
                                    }
                                    for (LoginDevice loginDevice : loginDevices) {
                                        ShadowsocksApplication.app.loginDeviceManager.createLoginDevice(loginDevice);
                                    }
                                }
                            }


                            // After a login the daily notice is recorded and fetched at once,
                            // whatever the plan type.
                            tips();
                            getTips(1);

                            Account account = new Account();
                            account.setUser_id(user_id);
                            account.setApp_name("houwang");
                            account.setAccess_token(authorization);
                            account.setPlatform("Android");
                            account.setSetmeal_expire_at(setmeal_type);
                            account.setApp_version("020202");
                            account.setDevice_id(Constants.UUID);
                            account.setDevice_name(Build.MODEL);

                            // When the app IP is still empty, the device's own address is used,
                            // with the loopback address when none can be read.
                            if (TextUtils.isEmpty(ShadowsocksApplication.getIp())) {
                                ip = NetWorkUtils.getIPAddress(MainActivity.this);
                                if (ip == null) {
                                    ip = "127.0.0.1";
                                }
                            }
                            account.setIp(ip);
                            account.setCoin(coin);
                            account.setFlow(flow);
                            account.setLevel(levelData);
                            account.setExpire_at(expire_at);
                            account.setSetmeal_expire_at(setmeal_type);
                            account.setSetmeal_type(setmeal_typeData);
                            account.setInvite_code(invite_code);
                            ShadowsocksApplication.app.accountManager.createAccount(account);

                        } catch (JSONException e) {
                            LogUtils.loge("参数解析异常：" + e.getMessage());
                        }

                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {

                    }

                });
    }


    /**
     * Restores the device id from the first stored account when the constant is empty, then signs
     * device_id and extend_source. On success the token comes from the Authorization response
     * header and is stored before the user id. Event "70001" follows, then getUserInfo. A missing
     * header or user_id ends in the error toast.
     */
    private void autoLogin() {
        if (TextUtils.isEmpty(Constants.UUID)) {
            List<Account> accounts = ShadowsocksApplication.app.accountManager.getCurrentAccountAll();
            if (accounts != null && accounts.size() > 0 && !TextUtils.isEmpty(accounts.get(0).getDevice_id())) {
                Constants.UUID = accounts.get(0).getDevice_id();
            }


        }

        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("device_id", Constants.UUID);
        treeMap.put("extend_source", Constants.EXTEND_SOURCE);
        String paramSrc = StringUtils.getParamSrc(treeMap);

        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/auto_login")
                .showLoadingDialog(true)
                .addInfoMapParam("platform", 1)
                .addInfoMapParam("app_name", "houwang")
                .addInfoMapParam("app_version", "020202")
                .addInfoMapParam("device_id", Constants.UUID)
                .addInfoMapParam("device_name", Build.MODEL)
                .addInfoMapParam("extend_source", Constants.EXTEND_SOURCE)
                .addInfoMapParam("sign", MD5Utils.sign(paramSrc))
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {

                    @Override
                    public void onError(Exception e) {
                        ToastUtils.showShort(getString(R.string.error_1));
                    }

                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        ToastUtils.showShort(errorMsg);

                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {

                        String authorization = headers.get("Authorization");
                        try {

                            String user_id = obj.getString("user_id");

                            if (!TextUtils.isEmpty(authorization)) {
                                ShadowsocksApplication.setAccess_token(authorization);
                                if (!TextUtils.isEmpty(user_id)) {
                                    ShadowsocksApplication.setUser_id(user_id);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("user", user_id);
                                    map.put("extend_source", Constants.EXTEND_SOURCE + "");
                                    MobclickAgent.onEvent(MainActivity.this, "70001", map);
                                    getUserInfo(user_id, authorization);
                                }
                            } else {
                                ToastUtils.showShort(getString(R.string.error_1));
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(getString(R.string.error_1));
                        }


                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {

                    }

                });


    }

    //开始连接
    private boolean isPermission = true;

    /**
     * For a user connect, it checks consent, arms the 20000 ms timeout, shows the connecting view,
     * clears the pending flag and logs the attempt. Both modes then resolve an SSR server id from
     * the default profile or the saved manual switch and request fresh parameters from
     * /connect_node. Only the SSR branch assigns server_id, so under another protocol the method
     * ends at the -1 check.
     */
    private void connectNode(boolean disconnection) {

        if (!disconnection) {
            if (vpnManager == null) return;

            // imgConnect launches the consent screen when needed and returns false, so this
            // attempt ends here and resumes from onActivityResult.
            if (!imgConnect()) {
                isPermission = false;
                return;
            } else {
                isPermission = true;
            }

            connectionTimedOutHandler.postDelayed(connectionTimedOutRun, 20000);
            showConnectingUI();
            connectNode = false;

            HashMap<String, String> map = new HashMap<>();
            map.put("user", ShadowsocksApplication.getUser_id());
            map.put("extend_source", Constants.EXTEND_SOURCE + "");
            MobclickAgent.onEvent(MainActivity.this, "70002", map);
            MemberApi.extend_log(this, 7, "", "连接vpn");

        }
        int server_id = -1;
        if (vpnManager.getProtocolType() == VpnConnectedManager.ProtocolType.SSR) {
            Profile profile = ShadowsocksApplication.app.profileManager.getdefaultProfile();

            boolean switchPro = sharedPreferencesUtils.getPreferenceValue("switchPro", false);//选择则切换，否则用原来的


            if (!switchPro) {
                server_id = profile.server_id;//需要切换的服务器
            } else {
                // With a manual switch on, the saved profile id (default: the default profile)
                // becomes current, and its region replaces the label.
                int switchProId = sharedPreferencesUtils.getPreferenceValue("switchProId", profile.id);
                String switchregion = sharedPreferencesUtils.getPreferenceValue("switchregion", profile.server_region);//选择则切换，否则用原来的
                lineRefreshTv.setText(switchregion);
                ShadowsocksApplication.app.profileId(switchProId);

                Profile profile1 = ShadowsocksApplication.app.profileManager.getProfile(switchProId);
                if (profile1 != null) {
                    server_id = profile1.server_id;//需要切换的服务器
                }
            }
        }

        if (server_id == -1) {
            return;
        }

        // Copied into an effectively final local so the callback can look up the same profile.
        int finalServer_id = server_id;
        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/connect_node")
                .addHeader("Authorization", ShadowsocksApplication.getAccess_token())
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .addInfoMapParam("platform", 1)
                .addInfoMapParam("server_id", server_id)
                .addInfoMapParam("app_name", "houwang")
                .addInfoMapParam("extend_source", Constants.EXTEND_SOURCE)
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {
                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        // Failures change the view only for user connects; a background refresh
                        // (true) leaves the running tunnel and its view alone.
                        if (!disconnection) {
                            ToastUtils.showShort(errorMsg);
                            showDisconnectUI();
                            connectionTimedOutHandler.removeCallbacks(connectionTimedOutRun);
                        }
                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        if (!disconnection) {
                            loginHandleFail(errorMsg);
                            showDisconnectUI();
                            connectionTimedOutHandler.removeCallbacks(connectionTimedOutRun);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (!disconnection) {
                            showDisconnectUI();
                            connectionTimedOutHandler.removeCallbacks(connectionTimedOutRun);
                            if (!NetWorkUtils.isConnected(MainActivity.this)) {
                                ToastUtils.showShort(getString(R.string.error_20));
                            } else {
                                ToastUtils.showShort(getString(R.string.connection_failed));
                            }
                        }
                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {
                        boolean startConnect = true;
                        try {

                            String data = obj.optString("data");


                            // Expected data is an object whose "node_info" entry holds the node
                            // parameters; any missing level, a failed profile update or a thrown
                            // exception ends in the failure toast below.
                            if (CommonUtil.isEmpty(data) || "null".equals(data.toLowerCase())) {
                                startConnect = false;
                            } else {
                                HashMap<String, NodeInfoData.Info> map = new Gson().fromJson(data, new TypeToken<HashMap<String, NodeInfoData.Info>>() {
                                }.getType());
                                if (map == null) {
                                    startConnect = false;
                                } else {
                                    NodeInfoData.Info info = map.get("node_info");
                                    if (info == null) {
                                        startConnect = false;
                                    } else {

                                        protocolParamExpiredAt = info.expired_at;
                                        Profile profile = ShadowsocksApplication.app.profileManager.getProfile("server_id", finalServer_id);
                                        boolean isOk = profile != null && VpnUtils.updateProfile(profile, info);
                                        if (!isOk) {
                                            startConnect = false;
                                        } else {
                                            // 判断超时
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Calendar curTime = Calendar.getInstance();
                                            // If the fresh parameters are already past their
                                            // expiry, no tunnel is started and the minute timer is
                                            // stopped.
                                            boolean expired = StringUtils.isExpire(sdf.format(curTime.getTime()), protocolParamExpiredAt);

                                            if (expired) {

                                                if (!disconnection) {
                                                    showDisconnectUI();
                                                    ToastUtils.showShort(getString(R.string.connection_node_failed));
                                                }
                                                stopRefreshData();
                                                return;

                                            } else {
                                                // In refresh mode with a running tunnel, the old
                                                // tunnel is stopped first and, after 300 ms, the
                                                // timer is restarted and the service started again;
                                                // otherwise the start happens at once.
                                                if (disconnection && vpnIsRunning()) {
                                                    serviceStop();

                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (!StringUtils.isEmpty(protocolParamExpiredAt)) {
                                                                timerRefreshData();

                                                            }
                                                            prepareStartService();
                                                        }
                                                    }, 300);


                                                } else {
                                                    if (!StringUtils.isEmpty(protocolParamExpiredAt)) {
                                                        timerRefreshData();
                                                    }

                                                    prepareStartService();
                                                }
                                                return;

                                            }
                                        }

                                    }
                                }

                            }


                        } catch (Exception e) {
                            startConnect = false;
                            e.printStackTrace();
                        }

                        if (!startConnect) {
                            showDisconnectUI();
                            ToastUtils.showShort(getString(R.string.connection_node_failed));
                        }
                    }
                });
    }


    /**
     * Shared handling when the server rejects the login: toast, greeting reset, session cleared,
     * and isLoadingNode cleared so the next tap may fetch again.
     */
    private void loginHandleFail(String errorMsg) {
        ToastUtils.showShort(errorMsg);
        //修改侧边栏用户头部
        if (linkedList != null && linkedList.size() > 0) {
            //没有用户Id
            linkedList.set(0, new Object[]{R.mipmap.tourist, getString(R.string.hello)});
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ShadowsocksApplication.cleanApplication();
        isLoadingNode = false;

    }


    //请求节点
    private void getDomesticServer(boolean touchSwitch) {
        // Both flags are set before the request, so taps during the fetch either wait
        // (isLoadingNode) or set the pending flag.
        isLoadingNode = true;
        requestServer = false;
        long time = (System.currentTimeMillis()) / 1000;
        String timeStr = time + "";
        // 签名使用去掉前三位并反转后的时间戳
        String signTimeStr = new StringBuilder(timeStr.substring(3, timeStr.length())).reverse().toString();
        String securityKey = "SIGN_KEY_PLACEHOLDER";

        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("time_stamp", signTimeStr);
        treeMap.put("user_id", ShadowsocksApplication.getUser_id());
        String paramSrc = StringUtils.getParamSrc(treeMap);

        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action(VpnUtils.getNodeAction())
                .showLoadingDialog(touchSwitch)
                .addHeader("Authorization", ShadowsocksApplication.getAccess_token())
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .addInfoMapParam("time_stamp", timeStr)
                .addInfoMapParam("sign", MD5Utils.sign(paramSrc, securityKey))
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {


                    @Override
                    public void onError(Exception e) {
                        // A transport error clears only the loading flag; requestServer stays
                        // false, so the next tap fetches again.
                        isLoadingNode = false;
                    }

                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        ToastUtils.showShort(errorMsg);
                        isLoadingNode = false;

                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        loginHandleFail(errorMsg);
                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {
                        try {
                            // Marked loaded even when data is empty, so a later tap goes through
                            // connectVpn rather than fetching again.
                            requestServer = true;
                            isLoadingNode = false;

                            String data = obj.optString("data");
                            if (CommonUtil.isEmpty(data) || "null".equals(data.toLowerCase())) {
                                return;
                            }
                            LinkedList<ServerInfoData> list = new Gson().fromJson(data, new TypeToken<LinkedList<ServerInfoData>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                initNode(list);
                                // A pending tap, or an auto-connect from versionCheck, is carried
                                // out as soon as nodes exist.
                                if (connectNode) {
                                    connectNode(false);
                                }
                            }
                            //第一次请求服务器需要拉取一次版本
                            if (firstLoadNode) {
                                firstLoadNode = false;
                                versionCheck(0);
                            }

                        } catch (Exception e) {
                        }

                    }

                });

    }

    /**
     * For SSR it keeps the user's saved server when level is not 1 and an id is saved, otherwise
     * the default profile. It then deletes all profiles and rebuilds them from the list through
     * VpnUtils.updateCacheNode. With a manual switch on, the saved server is made current if it
     * still exists; otherwise the switch is turned off and the default is used. Under V2RAY
     * getDefaultNode picks the node.
     */
    private void initNode(LinkedList<ServerInfoData> list) {
        //开关，切换
        boolean switchPro = sharedPreferencesUtils.getPreferenceValue("switchPro", false);//选择则切换，否则用原来的
        String region = null;
        if (vpnManager != null && vpnManager.getProtocolType() == VpnConnectedManager.ProtocolType.SSR) {
            int servID = sharedPreferencesUtils.getPreferenceValue("switchSerId", 0);//选择则切换，否则用原来的
            Profile profile = null;


            if (ShadowsocksApplication.level != 1 && servID != 0) {
                //serverId
                profile = ShadowsocksApplication.app.profileManager.getProfile("server_id", servID);
            } else {
                profile = ShadowsocksApplication.app.profileManager.getdefaultProfile();
            }

            ShadowsocksApplication.app.profileManager.delAllPro();
            VpnUtils.updateCacheNode(profile, list);

            Profile profileDefault = ShadowsocksApplication.app.profileManager.getdefaultProfile();

            if (profileDefault != null && switchPro) {
                region = sharedPreferencesUtils.getPreferenceValue("switchregion", profileDefault.name);
                //还是切换前的线路
                // 有就切换成新的ProfileId,没有则默认
                int servId = sharedPreferencesUtils.getPreferenceValue("switchSerId", profileDefault.server_id);
                Profile findSwitchPro = ShadowsocksApplication.app.profileManager.getProfile("server_id", servId);
                if (findSwitchPro != null) {
                    sharedPreferencesUtils.setPreferenceValue("switchProId", findSwitchPro.id);
                    ShadowsocksApplication.app.profileId(findSwitchPro.id);
                } else {
                    sharedPreferencesUtils.setPreferenceValue("switchPro", false);
                    ShadowsocksApplication.app.profileId(profileDefault.id);
                    region = profileDefault.name;
                }
            } else if (profileDefault != null) {
                ShadowsocksApplication.app.profileId(profileDefault.id);
                region = profileDefault.name;
            }

        } else if (vpnManager != null && vpnManager.getProtocolType() == VpnConnectedManager.ProtocolType.V2RAY) {
            //默认节点

            int v2ray_default_node = sharedPreferencesUtils.getPreferenceValue("v2ray_default_node", 0);//选择则切换，否则用原来的
            currentConnectNode = getDefaultNode(list, v2ray_default_node);
            if (currentConnectNode != null) {
                region = currentConnectNode.getServer_name();
            }

        }
        // The label changes only when a region was found, so an empty list leaves the old text.
        if (!TextUtils.isEmpty(region)) {
            lineRefreshTv.setText(region);
        }
    }

    /**
     * Returns the node whose id matches the saved choice, otherwise the last node marked
     * default_server 1, or null. For example ids 5 (default) and 8 with a saved choice of 8 return
     * node 8; with a saved choice of 0 they return node 5.
     */
    private ServerInfoData getDefaultNode(LinkedList<ServerInfoData> list, int v2ray_default_node) {
        if (list == null || list.size() == 0) {
            return null;
        }
        ServerInfoData defaultItem = null;
        ServerInfoData switchItem = null;
        for (ServerInfoData item : list) {
            if (v2ray_default_node != 0) {
                if (v2ray_default_node == item.getServer_id()) {
                    switchItem = item;
                    break;
                }
            }
            if (item.getDefault_server() == 1) {
                defaultItem = item;
            }
        }
        if (switchItem == null) {
            switchItem = defaultItem;
        }
        return switchItem;
    }


    /**
     * True when VpnService consent already exists; otherwise it launches the consent screen and
     * returns false, so the caller must wait for onActivityResult.
     */
    private boolean imgConnect() {

        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CONNECT);
            return false;
        } else {
            return true;
        }
    }


    @Override
    protected void onPause() {
        // Stops the five-minute report loop, marks the screen paused, and sends all queued ad
        // reports now.
        if (handler != null) {
            handler.removeCallbacks(adReportRunnable);
        }

        isPause = true;
        adBehaviorReport();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the tunnel runs, Back moves the task to the background instead of finishing the
        // activity, so its state and handlers stay alive.
        if (vpnIsRunning()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                moveTaskToBack(true);//应用挂后台
                return true;
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShadowsocksApplication.app.refreshContainerHolder();
        // Coming back from Settings reconnects through connectVpn(false) so any change there takes
        // effect.
        if (setStarted) {//设置页面切换模式
            setStarted = false;
            connectVpn(false);
        } else {
            if (vpnIsRunning()) {
                showConnectedUI();
            }
        }

        if (!TextUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
            getUserInfo();
        }

        // Starts the ad-report loop 300000 ms after each resume; onPause removes it.
        handler.postDelayed(adReportRunnable, 5 * 60 * 1000);
        isPause = false;
    }


    /**
     * Sends queued ad reports and reposts itself every five minutes until onPause or onDestroy
     * removes it.
     */
    Runnable adReportRunnable = new Runnable() {
        @Override
        public void run() {
            adBehaviorReport();
            handler.postDelayed(adReportRunnable, 5 * 60 * 1000);
        }
    };

    /**
     * Refreshes the account on each resume with the stored token. A login failure clears the
     * session. On success it stores the same fields as after login but keeps "null" strings as
     * they are, and updates the Account row instead of creating it. A mandatory_upgrade of 1
     * forces versionCheck(2) when no check has started yet.
     */
    private void getUserInfo() {
        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/get_user_info")
                .addHeader("Authorization", ShadowsocksApplication.getAccess_token())
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {


                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        ToastUtils.showShort(errorMsg);
                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        ToastUtils.showShort(errorMsg);
                        //修改侧边栏用户头部
                        if (linkedList != null && linkedList.size() > 0) {
                            //没有用户Id
                            linkedList.set(0, new Object[]{R.mipmap.tourist, getString(R.string.hello)});
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        ShadowsocksApplication.cleanApplication();
                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {

                        try {

                            String coin = "";
                            String flow = "";
                            String expire_at = "";
                            String setmeal_expire_at = "";

                            String invite_code = "";

                            if (!TextUtils.isEmpty(obj.getString("telegram_url"))) {
                                Constants.user_group_url = obj.getString("telegram_url");
                            }

                            if (!TextUtils.isEmpty(obj.getString("coin"))) {
                                coin = obj.getString("coin");
                                ShadowsocksApplication.setCoin(coin);
                            }

                            if (!TextUtils.isEmpty(obj.getString("flow"))) {//流量
                                flow = obj.getString("flow");
                                ShadowsocksApplication.setFlow(flow);
                            }

                            int setmeal_typeData = 0;
                            if (!TextUtils.isEmpty(obj.getInt("setmeal_type") + "")) {
                                setmeal_typeData = obj.getInt("setmeal_type");
                                ShadowsocksApplication.setSetmeal_type(setmeal_typeData);
                            }


                            if (!TextUtils.isEmpty(obj.getString("inviter"))) {
                                ShadowsocksApplication.setInviter(obj.getString("inviter"));
                            }

                            if (!TextUtils.isEmpty(obj.getInt("free_duration") + "")) {
                                ShadowsocksApplication.setFree_duration(obj.getInt("free_duration"));
                            }


                            int levelData = 1;
                            if (!TextUtils.isEmpty(obj.getInt("level") + "")) {
                                levelData = obj.getInt("level");
                                ShadowsocksApplication.setLevel(levelData);
                            }


                            if (!StringUtils.isEmpty(obj.getString("setmeal_expire_at"))) {
                                setmeal_expire_at = obj.getString("setmeal_expire_at");

                                ShadowsocksApplication.setSetmeal_expire_at(setmeal_expire_at);
                            }

                            if (!StringUtils.isEmpty(obj.getString("expire_at"))) {
                                expire_at = obj.getString("expire_at");
                                ShadowsocksApplication.setExpire_at(expire_at);
                            }

                            if (!StringUtils.isEmpty(obj.getString("try_begin_at"))) {
                                ShadowsocksApplication.setTry_begin_at(obj.getString("try_begin_at"));
                            }

                            if (!TextUtils.isEmpty(obj.getString("invite_code"))) {
                                invite_code = obj.getString("invite_code");
                                ShadowsocksApplication.setInvite_code(invite_code);
                            }

                            if (!TextUtils.isEmpty(obj.getString("share_url"))) {
                                ShadowsocksApplication.setShare_url(obj.getString("share_url"));
                            }

                            if (!TextUtils.isEmpty(obj.getString("share_describe"))) {
                                ShadowsocksApplication.setShare_describe(obj.getString("share_describe"));
                            }


                            String data = obj.optString("data");
                            if (!CommonUtil.isEmpty(data) && !"null".equals(data.toLowerCase())) {
                                LinkedList<LoginDevice> loginDevices = new Gson().fromJson(data, new TypeToken<LinkedList<LoginDevice>>() {
                                }.getType());


                                if (loginDevices != null && loginDevices.size() > 0) {

                                    if (loginDevices != null && loginDevices.size() > 0) {
                                        List<LoginDevice> currentLoginDeviceAll = ShadowsocksApplication.app.loginDeviceManager.getCurrentLoginDeviceAll();
                                        if (currentLoginDeviceAll != null && currentLoginDeviceAll.size() > 0) {
                                            for (int i = 0; i < currentLoginDeviceAll.size(); i++) {
                                                ShadowsocksApplication.app.loginDeviceManager.delLoginDevice(currentLoginDeviceAll.get(i));
                                            }
                                        }
                                        for (LoginDevice loginDevice : loginDevices) {
                                            ShadowsocksApplication.app.loginDeviceManager.createLoginDevice(loginDevice);
                                        }
                                    }
                                }
                            }

                            // The app name comes from AppUtil, and the IP is always the device's
                            // own address here rather than the first login device's IP.
                            Account account = new Account();
                            account.setUser_id(ShadowsocksApplication.getUser_id());
                            String token = AppUtil.getAppName(MainActivity.this);
                            account.setApp_name(token);
                            account.setAccess_token(ShadowsocksApplication.getAccess_token());
                            account.setPlatform("Android");
                            account.setApp_name(token);
                            account.setSetmeal_expire_at(setmeal_expire_at);
                            account.setApp_version("020202");
                            account.setDevice_id(Constants.UUID);
                            account.setDevice_name(Build.MODEL);
                            account.setInvite_code(invite_code);

                            String ip = NetWorkUtils.getIPAddress(MainActivity.this);
                            if (ip == null) {
                                ip = "127.0.0.1";
                            }
                            account.setIp(ip);


                            account.setCoin(coin);
                            account.setFlow(flow);
                            account.setLevel(levelData);
                            account.setExpire_at(expire_at);
                            account.setSetmeal_expire_at(setmeal_expire_at);
                            account.setSetmeal_type(setmeal_typeData);
                            ShadowsocksApplication.app.accountManager.updateAccount(account);


                            if (!TextUtils.isEmpty(obj.getString("mandatory_upgrade"))) {
                                int mandatory_upgrade = obj.getInt("mandatory_upgrade");
                                if (!versionChecked && mandatory_upgrade == 1) {
                                    versionCheck(2);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.loge("参数解析异常：" + e.getMessage());
                        }

                    }

                });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service link is registered while the screen is visible; onStop undoes it.
        if (vpnManager != null) {
            vpnManager.registerVpnService();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (vpnManager != null) {
            vpnManager.unregisterVpnService();
        }
        clearDialog();
        // Each stop stamps the app end time and starts polling, so reportData or the polling
        // receiver can later compute the time spent away.
        initDuration();
    }

    /**
     * Returned only below API 17, where the platform method does not exist; onDestroy sets it.
     */
    private boolean isDestroyed = false;

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return isDestroyed;
        }
    }


    /**
     * Mode 0 runs after the first node load and may auto-connect, mode 1 is the manual check that
     * toasts when current, and mode 2 is forced by user info. An empty or "null" data body is
     * treated as "{}", so every field falls back to its default.
     */
    private void versionCheck(int mandatory) {
        versionChecked = true;

        TreeMap<String, Object> treeMap = new TreeMap();
        treeMap.put("platform", 1);
        treeMap.put("app_name", "houwang");

        String paramSrc = StringUtils.getParamSrc(treeMap);
        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/get_version")
                .addInfoMap(treeMap)
                .addDataMapParam("cur_version", "020202")
                .addDataMapParam("sign", MD5Utils.sign(paramSrc))
                .addDataMapParam("extend_source", Constants.EXTEND_SOURCE)
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {
                    @Override
                    public void onError(Exception e) {
                        versionChecked = false;
                        LogUtils.loge("get_version----服务端处理失败！ ");
                    }

                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        versionChecked = false;
                        LogUtils.loge("get_version----" + "errorCode: " + errorCode + "-errorMsg: " + errorMsg);
                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        ToastUtils.showShort(errorMsg);
                        versionChecked = false;
                        //修改侧边栏用户头部
                        if (linkedList != null && linkedList.size() > 0) {
                            //没有用户Id
                            linkedList.set(0, new Object[]{R.mipmap.tourist, getString(R.string.hello)});
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        ShadowsocksApplication.cleanApplication();
                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {
                        versionChecked = true;
                        // mandatory:
                        // 0: 第一次请求服务
                        // 1: 手动检查版本
                        // 2: 强制更新
                        String resp = obj.optString("data");
                        if (CommonUtil.isEmpty(resp) || "null".equals(resp.toLowerCase())) {
                            resp = "{}";
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(resp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        GetVersionData getVersionData = new Gson().fromJson(resp, GetVersionData.class);


                        int mandatory_upgrade = getVersionData.getMandatory_upgrade();

                        String tops_version = jsonObject.optString("top_version");


                        String download_url = getVersionData.getDownload_url();
                        String title = getVersionData.getTitle();

                        String attach = getVersionData.getAttach();

                        // Auto-connect happens only on the first check, without a forced upgrade,
                        // when getIsconnect() returns 1, the tunnel is down, a user exists and
                        // consent is granted. Without nodes it arms the timeout and sets the
                        // pending flag first.
                        if (mandatory == 0 && mandatory_upgrade != 1) {//开启vpn连接
                            if (ShadowsocksApplication.getIsconnect() == 1 && vpnManager != null) {
                                if (!vpnIsRunning()) {

                                    if (!StringUtils.isEmpty(ShadowsocksApplication.getUser_id())) {
                                        if (imgConnect()) {
                                            MemberApi.extend_log(MainActivity.this, 7, "", "连接vpn");

                                            if (!requestServer) {
                                                //没有节点请求节点
                                                connectionTimedOutHandler.postDelayed(connectionTimedOutRun, 20000);
                                                connectNode = true;
                                            }

                                            connectVpn(false);
                                        }
                                    }
                                }
                            }
                        }


                        //可以升级也可以强制更新
                        if ("020202".equals(tops_version)) { //判断版本是否相同 正式版
                            if (mandatory == 1) {
                                ToastUtils.showShort(R.string.latest_version);
                            }
                            return;
                        }

                        // Versions are compared only for six-character codes, using the digits at
                        // positions 1, 3 and 5. For example "020202" gives 222, and a reply of
                        // "030101" gives 311; since 222 is not greater, the upgrade flow
                        // continues. A mandatory_upgrade of -1 skips the comparison.
                        if (!(mandatory_upgrade == -1 || tops_version == null || tops_version.length() != 6)) { //判断版本大小，防止测试版误更新
                            char[] hasChar = "020202".toCharArray();
                            char[] respChar = tops_version.toCharArray();

                            String hasVersion = "";
                            String respVersion = "";
                            if (hasChar.length == 6) {
                                hasVersion = hasChar[1] + "" + hasChar[3] + "" + hasChar[5];
                            }

                            if (respChar.length == 6) {
                                respVersion = respChar[1] + "" + respChar[3] + "" + respChar[5];
                            }
                            if (hasChar.length == 6 && respChar.length == 6) {

                                if (Integer.valueOf(hasVersion) > Integer.valueOf(respVersion)) {
                                    if (mandatory == 1) {
                                        ToastUtils.showShort(R.string.latest_version);
                                    }
                                    return;
                                }
                            }
                        }
                        // The same three digits become the shown version, so "030101" is displayed
                        // as "3.1.1".
                        if (!(tops_version == null || tops_version.length() != 6)) {
                            // 转换为带小数点的显示版本号


                            char[] respChar = tops_version.toCharArray();
                            String respVersion = "";
                            if (respChar.length == 6) {
                                respVersion = respChar[1] + "." + respChar[3] + "." + respChar[5];
                            }
                            tops_version = respVersion;
                        }

                        boolean mustUpgrade = false;
                        if (mandatory_upgrade == 1) {
                            mustUpgrade = true;
                        }

                        // A forced upgrade stops the tunnel before the dialog appears.
                        if (mustUpgrade) {
                            if (vpnIsRunning()) {
                                serviceStop();
                            }
                        }

                        int download_type = getVersionData.getDownload_type();
                        String market_url = getVersionData.getMarket_url();//market_url


                        // download_type 2 with a store URL uses AppUpgrade.BaseDialog with the
                        // must-upgrade flag; any other case hands the data to AppUpgrade.
                        if (download_type == 2 && !StringUtils.isEmpty(market_url)) {
                            new AppUpgrade.BaseDialog(MainActivity.this
                                    , mustUpgrade
                                    , tops_version
                                    , title
                                    , attach, getVersionData).show();
                        } else {
                            new AppUpgrade(MainActivity.this, getVersionData, tops_version);
                        }


                    }
                });

    }

    private AnimationDrawable mImgIconAnimator;
    private Drawable drawable;

    /**
     * Keeps the last AnimationDrawable seen on the icon, so when the current drawable is not
     * animated the previous instance is still driven. Stopping selects the given frame after stop;
     * starting selects it and then starts, so the loop begins from that frame.
     */
    private void animateImgIcon(boolean start, int val) {
        drawable = imgIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            mImgIconAnimator = (AnimationDrawable) drawable;
        }
        if (mImgIconAnimator != null) {
            if (!start) {
                mImgIconAnimator.stop();
                mImgIconAnimator.selectDrawable(val);
            } else {
                mImgIconAnimator.selectDrawable(val);
                mImgIconAnimator.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: ads, the ad alarm and its receiver, the VPN manager, a backup request,
        // both handlers, the drawer rows, the usage report when the tunnel is down, EventBus and
        // the expiry timer.
        if (mAdManager != null) {
            mAdManager.destroy();
        }
        stopAdViewAlarm(this, PingAlarmReceiver.class, alarmManager);
        unregisterReceiver(pingAlarmReceiver);
        isDestroyed = true;
        versionChecked = false;
        if (vpnManager != null) {
            vpnManager.destroy();
        }

        // 创建一个BackupManager对象，并调用它的dataChanged()方法来告知Android系统已经有数据发生了改变
        BackupManager backupManager = new BackupManager(this);
        // dataChanged asks the platform backup service to schedule a backup of this app's data.
        backupManager.dataChanged();

        handler.removeCallbacksAndMessages(null);
        if (connectionTimedOutHandler != null) {
            connectionTimedOutHandler.removeCallbacks(connectionTimedOutRun);
            handler.removeCallbacksAndMessages(null);
        }
        if (linkedList != null) {
            linkedList.clear();
            linkedList = null;
        }

        if (!vpnIsRunning()) {
            reportData();
            clearDuration();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopRefreshData();
        super.onDestroy();
    }

    private static final String DIR = "/Houwang/CrashLogger/";


    private static final String DEVICES_FILE_NAME = "houw.txt";

    /**
     * Stops the tunnel, shows the recovering spinner and queues its dismissal at once.
     */
    public void recovery() {
        if (vpnIsRunning()) {
            serviceStop();
        }
        showProgress(R.string.recovering).sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With consent granted, a connect that stopped for consent reruns connectNode; otherwise
        // the tunnel starts directly. A refusal goes through cancelStart.
        if (resultCode == Activity.RESULT_OK) {
            if (!isPermission) {
                connectNode(false);
            } else {
                serviceLoad();
            }
        } else {
            cancelStart();
            VayLog.e(TAG, "Failed to start VpnService");
        }
    }

    /**
     * Sends analytics event "70003", stamps the VPN end time that reportData pairs with the start
     * stamp, then stops the tunnel.
     */
    public void serviceStop() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user", ShadowsocksApplication.getUser_id());
        map.put("extend_source", Constants.EXTEND_SOURCE + "");
        MobclickAgent.onEvent(MainActivity.this, "70003", map);

        if (sharedPreferencesUtils != null) {
            DurationData reportData = (DurationData) SharedPreferencesUtils.getBean(MainActivity.this, "reportData");
            if (reportData == null) {
                reportData = new DurationData();
            }

            reportData.setUseVpnEndTimeDate(new Date());
            SharedPreferencesUtils.putBean(MainActivity.this, "reportData", reportData);
        }
        vpnManager.stop();
    }

    /**
     * Cancels the timeout before starting, since the result now comes through connectListener.
     * currentConnectNode is set only by the V2RAY branch of initNode and by onSwitchNode, so under
     * SSR it may be null.
     */
    public void serviceLoad() {
        connectionTimedOutHandler.removeCallbacks(connectionTimedOutRun);
        if (vpnManager != null) {
            vpnManager.connect(currentConnectNode);
        }
    }

    /**
     * Shows a non-cancelable notice dialog whose only exit is its close button; the search key is
     * consumed so it cannot leave the dialog. Escaped newline and tab text is converted, and the
     * body scrolls.
     */
    private void tipsDialog(String title, String content) {
        //弹窗提示
        tipsDia = new Dialog(this, R.style.edit_AlertDialog_style);
        tipsDia.setContentView(R.layout.tips_dia);
        tipsDia.setCancelable(false);
        TextView tips_title = (TextView) tipsDia.findViewById(R.id.tips_title);
        TextView tips_content = (TextView) tipsDia.findViewById(R.id.tips_content);

        Button btn = (Button) tipsDia.findViewById(R.id.button);
        tips_title.setText(title);
        content = content.replace("\\n", "\n");
        content = content.replace("\\t", "\t");
        tips_content.setText(content);
        tips_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        btn.setText(getString(R.string.close));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    tipsDia.dismiss();

            }
        });

        tipsDia.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        if (!isFinishing())
            tipsDia.show();

    }


    /**
     * Dismissing on a finishing or destroyed activity is skipped, because the window may already
     * be gone; the reference is dropped either way.
     */
    private void clearDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isDestroyed() && !isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Requests the ad for one position with a random req_id from 0 to 999 in the signed map. The
     * reply's ad_from is stored first, then routed: source 1 saves its request count; sources 1
     * and 3 save the splash type or load the banner; source 2 caches the first splash ad or fills
     * the banner list. ad_from 0 or an empty splash list flushes reports and clears cached ads.
     */
    private void getAd(int advert_position) {

        TreeMap treeMap = new TreeMap();
        treeMap.put("app_name", "houwang");
        treeMap.put("req_id", new Random().nextInt(1000));
        String paramSrc = StringUtils.getParamSrc(treeMap);
        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/get_advert")
                .addInfoMap(treeMap)
                .addInfoMapParam("advert_type", advert_position)
                .addInfoMapParam("extend_source", Constants.EXTEND_SOURCE)
                .addInfoMapParam("platform", 1)
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .addInfoMapParam("pixel", ScreenUtil.getScreenHeight(this) + "*" + ScreenUtil.getScreenWidth(this))
                .addInfoMapParam("sign", MD5Utils.sign(paramSrc))
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {

                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {

                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {

                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {

                        String data = obj.optString("data");


                        if (CommonUtil.isEmpty(data) || "null".equals(data.toLowerCase())) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = obj.getJSONObject("data");
                            // optInt gives 0 when ad_from is missing, which takes the clearing
                            // branch at the end.
                            int adFrom = jsonObject.optInt("ad_from");
                            MainActivity.this.adFrom = adFrom;
                            if (mAdManager == null) {
                                initAdManager();
                            }
                            boolean adChanged = false;

                            if (adFrom == 1) {

                                int baseChange = jsonObject.optInt("ad_google_count");
                                AdPreference.getInstance(getApplicationContext()).saveBaseRequestCount(baseChange);
                            }

                            if (adFrom == 1 || adFrom == 3) {
                                if (advert_position == 1) {//闪屏
                                    AdPreference.getInstance(getApplicationContext()).saveAdTypeOfStart(adFrom);
                                } else if (advert_position == 2) {//横幅
                                    if (adFrom == 1) {
                                        loadGoogleBanner();
                                    } else {
                                        initBannerAd(adFrom);
                                    }
                                }

                                return;
                            }
                            if (adFrom == 2) {
                                String ad_list = jsonObject.optString("ad_list");
                                LinkedList<AdPageData> adLists = new Gson().fromJson(ad_list, new TypeToken<LinkedList<AdPageData>>() {
                                }.getType());
                                if (advert_position == 1) {//闪屏
                                    adFrom = 2;
                                    AdPreference.getInstance(getApplicationContext()).saveAdTypeOfStart(adFrom);
                                    //缓存第一条数据
                                    if (adLists == null || adLists.isEmpty()) {
                                        adChanged = true;
                                        //清除广告数据
                                    } else {
                                        cacheHomeAd(adLists.get(0));
                                    }
                                } else if (advert_position == 2) {//横幅
                                    adList = adLists;
                                    initBannerAd(adFrom);
                                }
                            }
                            if (adFrom == 0 || adChanged) {
                                //广告行为上报
                                adBehaviorReport();
                                AdPreference.getInstance(MainActivity.this).clearAd();
                                Utils.deleteFile(getExternalCacheDir() + "/Ad/");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Each stored entry is split on "|" and sent only when it has three parts, for example
     * "12|2|4" becomes ad 12, type 2, event "4". The stored set is cleared after sending; a server
     * or login failure queues that entry again through the callback.
     */
    private void adBehaviorReport() {
        Set<String> adBehaviorReport = AdPreference.getInstance(this).getAdBehaviorReport();
        if (adBehaviorReport == null) {
            return;
        }
        for (String s : adBehaviorReport) {
            String[] split = s.split("\\|");
            if (split.length == 3) {
                sendAdBehaviorReport(Integer.parseInt(split[0]), Integer.parseInt(split[1]), split[2]);
            }
        }
        AdPreference.getInstance(this).clearBehaviorReport();
    }

    /**
     * Signs app_name and a random req_id; a failed report is saved again so the next flush retries
     * it.
     */
    private void sendAdBehaviorReport(int adId, int adType, String events) {

        TreeMap<String, Object> treeMap = new TreeMap();
        treeMap.put("app_name", "houwang");
        treeMap.put("req_id", new Random().nextInt(1000));
        String paramSrc = StringUtils.getParamSrc(treeMap);
        HttpSend
                .postStringForMoneyBox(this)
                .url("https://gateway.example/api/v2")
                .action("/ad_user_behavior_report")
                .addInfoMap(treeMap)
                .addInfoMapParam("advert_type", adType)
                .addInfoMapParam("ad_id", adId)
                .addInfoMapParam("events", events)
                .addInfoMapParam("device_id", Constants.UUID)
                .addInfoMapParam("user_id", ShadowsocksApplication.getUser_id())
                .addInfoMapParam("sign", MD5Utils.sign(paramSrc))
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {
                    @Override
                    public void onServerHandleSuccess(JSONObject obj, Headers headers) {

                    }

                    @Override
                    public void onServerHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        AdPreference.getInstance(MainActivity.this).saveAdBehaviorReport(adId, adType, events);
                    }

                    @Override
                    public void onServerLoginHandleFail(int errorCode, String errorMsg, JSONObject obj) {
                        AdPreference.getInstance(MainActivity.this).saveAdBehaviorReport(adId, adType, events);
                    }

                });

    }

    /**
     * Keeps the cached splash ad when its updated_at is later than the new one, or equal with the
     * file already on disk. Otherwise it saves the new record, clears the ad cache folder and
     * downloads the image.
     */
    private void cacheHomeAd(AdPageData adPage) {
        if (adPage == null) {
            return;
        }
        //保存广告页数据
        AdPageData dataCache = AdPreference.getInstance(getApplicationContext()).getAdPage();
        if (dataCache != null && !StringUtils.isEmpty(dataCache.getUpdated_at())) {
            int compareTime = Utils.compareTime(dataCache.getUpdated_at(), adPage.getUpdated_at());
            if (compareTime > 0) {//当前更新时间比上一次保存的早，则不保存
                return;
            } else if (compareTime == 0) {
                if (Utils.adFileExists(this)) {
                    return;
                }
            }
        }
        AdPreference.getInstance(getApplicationContext()).saveAdPage(adPage);

        Utils.deleteFile(getExternalCacheDir() + "/Ad/");
        download(adPage, true);
    }

    /**
     * Splash ads download img_url, banner clicks jump_url, into the "/Ad/" folder of the external
     * cache, named by the MD5 of the URL. A file ending in ".apk" is installed, and a splash ad is
     * saved again once its file exists.
     */
    private void download(AdPageData adPageData, boolean isHomeAd) {
        if (adPageData == null) {
            return;
        }
        String downloadUrl;
        if (isHomeAd) {
            downloadUrl = adPageData.getImg_url();
        } else {
            downloadUrl = adPageData.getJump_url();
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        String ex = getExternalCacheDir() + "/Ad/";
        String fileName = MD5Utils.md5(downloadUrl);
        DownloadUtil.getInstance().download(downloadUrl, ex, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                if (file.getAbsolutePath().endsWith(".apk")) {
                    AppUtils.installApk(MainActivity.this, file.getAbsolutePath());
                }
                if (isHomeAd) {
                    AdPreference.getInstance(getApplicationContext()).saveAdPage(adPageData);
                }
            }

            @Override
            public void onDownloadFailed(Exception e) {
                LogUtil.e(TAG, "AdType: download error: " + e.toString());
                e.printStackTrace();
            }
        });

    }

    /**
     * True for null, finishing, or (from API 17) destroyed activities; GlideImageLoader uses it
     * before each load.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-cancelable choice between the two buttons; for source 1 the negative button shows the
     * interstitial and the positive one the rewarded ad, while source 3 shows its interstitial for
     * either.
     */
    private void adDialog() {
        AlertDialog adDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ad_dialog_title)
                .setMessage(R.string.ad_dialog_content)
                .setNegativeButton(R.string.ad_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAd(adFrom, 1);
                    }
                })
                .setPositiveButton(R.string.ad_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAd(adFrom, 2);
                    }
                }).create();
        adDialog.setCancelable(false);
        if (!isFinishing()) {
            adDialog.show();
        }

    }

    private void showAd(int adFrom, int type) {
        if (mAdManager == null) {
            return;
        }
        if (adFrom == 1) {// google
            if (type == 1) { // 插页
                mAdManager.showGoogleInterstitialAd();
            } else if (type == 2) { //激励
                mAdManager.showGoogleRewardedAd(this);
            }

        } else if (adFrom == 3) {// fb
            mAdManager.showFbInterstitialAd();//插页
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearDurationEvent(ClearDurationEvent clearDurationEvent) {
        clearDuration();
    }


    /**
     * routeDia only posts the reconnect 300 ms ahead, so the node assigned right after it is
     * already in place when connectNode runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchNode(ServerInfoData item) {
        //修改线路,断开重新连接
        routeDia(item.getServer_name());
        currentConnectNode = item;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearSessionEvent(ClearSessionEvent event) {
        //修改侧边栏用户头部
        if (linkedList != null && linkedList.size() > 0) {
            //没有用户Id
            linkedList.set(0, new Object[]{R.mipmap.tourist, getString(R.string.hello)});
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ShadowsocksApplication.cleanApplication();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(AdEvent event) {
        if (event != null) {
            LogUtil.e("onAdClick : " + event.adType);
            // A click on the Facebook banner hides it and sets isHintBanner so initBannerAd will
            // not show it again. The 600-second alarm then lets PingAlarmReceiver bring it back. A
            // Google click only hides its container.
            if (event.adType == 3) {// fb
                if (alarmManager == null) alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                startAdViewAlarm(this, PingAlarmReceiver.class, alarmManager, 600);  //设置闹钟广播，十分钟后展示广告
                if (mNativeBannerAdContainer != null) {
                    isHintBanner = true;
                    mNativeBannerAdContainer.setVisibility(View.GONE);
                }

            } else if (event.adType == 1) {//google
                if (adGoogleContainerView != null) {
                    adGoogleContainerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProtocolType(ProtocolTypeEvent event) {
        if (event != null) {
            // Reinitialises only when the event's type differs from the manager's; initVpnManager
            // then sets the manager to SSR.
            if (vpnManager == null || vpnManager.getProtocolType() != event.protocolType) {
                LogUtil.e("protocol type: " + event.protocolType);
                initVpnManager(event.protocolType);
            }
        }

    }
}
