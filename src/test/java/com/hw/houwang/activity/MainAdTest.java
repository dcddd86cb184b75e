/*
 * Exercises the ad features of MainActivity: the banner carousel with its link, download, close
 * and behaviour reports, hiding the banner after an ad click until an alarm fires, caching of the
 * start-screen ad, failed downloads, and a banner reload after a load error. Before each test the
 * AdPreference and AdManager singletons are cleared, stored ads are wiped and Constants.UUID is
 * set to a fresh device id, so that reports() can pick this run's requests out of the shared
 * request log.
 */
package com.hw.houwang.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dorvanix.event.AdEvent;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.MD5Utils;
import com.hw.houwang.AppHost;
import com.hw.houwang.R;
import com.hw.houwang.bean.AdPageData;
import com.hw.houwang.utils.AdPreference;
import com.hw.houwang.utils.DownloadUtil;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainAdTest {

    private Application app;
    private AdPreference ads;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        app = AppHost.prepare();
        ReflectionHelpers.setStaticField(AdPreference.class, "adPreference", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        ads = AdPreference.getInstance(app);
        ads.clearAd();
        ShadowsocksApplication.cleanApplication();
        // The t1 prefix plus a UUID without dashes gives a device id that no other run shares.
        Constants.UUID = "t1" + UUID.randomUUID().toString().replace("-", "");
    }

    private void start() {
        // The controller is kept so that tests can pause and resume the activity.
        controller = AppHost.setup(MainActivity.class, new Intent());
        main = controller.get();
    }

    /** ad id -> events of the /ad_user_behavior_report requests this device sent */
    private Map<Integer, String> reports() throws Exception {
        // A later request for the same ad id overwrites an earlier one; each value joins
        // advert_type and events with a bar, as in 2|3,4.
        Map<Integer, String> sent = new HashMap<>();
        for (JSONObject request : AppHost.requests("/ad_user_behavior_report")) {
            JSONObject params = request.getJSONObject("params");
            if (Constants.UUID.equals(params.optString("device_id"))) {
                sent.put(params.getInt("ad_id"), params.getInt("advert_type") + "|" + params.getString("events"));
            }
        }
        return sent;
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void bannerCarouselOpensDownloadsClosesAndReports() throws Exception {
        start();
        View container = main.findViewById(R.id.ad_view_container);
        // The container turns visible only after the ad data has arrived, so it is polled for up
        // to 10 s.
        assertTrue(AppHost.until(() -> container.getVisibility() == View.VISIBLE, 10000));
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Starts made during setup are cleared, so the next intent read is the one caused by the
        // banner click.
        shadowOf(app).clearNextStartedActivities();

        pager.getChildAt(0).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/invite", browser.getDataString());

        // The carousel must move to page 1 on its own within 3500 ms; that page's click starts an
        // APK download saved in the cache's Ad folder under the MD5 of its URL.
        assertTrue(AppHost.until(() -> pager.getCurrentItem() == 1, 3500));
        pager.getChildAt(1).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        File apk = new File(main.getExternalCacheDir(), "Ad/" + MD5Utils.md5("https://gateway.example/files/houwang-2.3.0.apk") + ".apk");
        assertTrue(AppHost.until(apk::exists, 10000));

        main.findViewById(R.id.close_ad_iv).performClick();
        assertEquals(View.GONE, container.getVisibility());
        // Closing hides the container and queues the entry 302|2|3,4,2 (ad 302, type 2, events
        // 3,4,2) in the local store.
        assertTrue(ads.getAdBehaviorReport().contains("302|2|3,4,2"));

        // Pausing must send the queued reports and empty the store; ad 301, only shown and
        // clicked, reports events 3,4 without the close event 2.
        controller.pause();
        assertNull(ads.getAdBehaviorReport());
        assertTrue(AppHost.until(() -> {
            try {
                return reports().containsKey(302) && reports().containsKey(301);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5000));
        assertEquals("2|3,4", reports().get(301));
        assertEquals("2|3,4,2", reports().get(302));

        controller.resume();
        ads.saveAdBehaviorReport(9301, 2, "3");
        // After resume, a report saved while the activity runs must be sent once five minutes of
        // looper time have passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(AppHost.until(() -> {
            try {
                return reports().containsKey(9301);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5000));
    }

    @Test
    public void adClickHidesBannerUntilAlarm() throws Exception {
        start();
        assertTrue(AppHost.until(() -> main.findViewById(R.id.ad_view_container).getVisibility() == View.VISIBLE, 10000));
        main.showFbBannerAd();
        // AdEvent(3) must hide the banner at once and schedule the alarm that brings it back.
        EventBus.getDefault().post(new AdEvent(3));
        assertTrue(main.isHintBanner);
        assertEquals(View.GONE, main.mNativeBannerAdContainer.getVisibility());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // The alarm is found by its saved intent's action, which is the receiver's class name; if
        // several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if (MainActivity.PingAlarmReceiver.class.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        // It must be due exactly 600000 ms, ten minutes, after now on the elapsed-realtime clock.
        assertEquals(600_000, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime());
        // Firing it and idling must clear isHintBanner and leave no such alarm scheduled.
        alarms.fireAlarm(alarm);
        AppHost.idle(0);
        assertFalse(main.isHintBanner);
        assertFalse(alarms.getScheduledAlarms().contains(alarm));
    }

    @Test
    public void splashAdIsCachedForTheNextLaunch() throws Exception {
        start();
        // The image is saved under the MD5 of its URL with no extension, unlike the APK.
        File image = new File(main.getExternalCacheDir(), "Ad/" + MD5Utils.md5("https://gateway.example/files/ad.png"));
        // Both the downloaded file and stored page 201 are waited for before its start type, act
        // type and link are checked.
        assertTrue(AppHost.until(() -> image.length() > 0 && ads.getAdPage().getId() == 201, 10000));
        assertEquals(2, ads.getAdTypeOfStart());
        assertEquals(2, ads.getAdPage().getAct_type());
        assertEquals("https://www.example.com/promo", ads.getAdPage().getJump_url());
    }

    @Test
    public void newerCachedSplashAdIsKept() throws Exception {
        // A cached page with a far-future updated_at must win: after start the stored id stays
        // 9201 and the image of the page from the network is never downloaded.
        AdPageData newer = new AdPageData();
        newer.setId(9201);
        newer.setImg_url("https://gateway.example/files/t1-newer.png");
        newer.setUpdated_at("2099-01-01 00:00:00");
        ads.saveAdPage(newer);
        start();
        // Start type 2 shows the answer has been handled; one more second gives a download time to
        // begin before the file is checked.
        assertTrue(AppHost.until(() -> ads.getAdTypeOfStart() == 2, 10000));
        AppHost.idle(1000);
        assertEquals(9201, ads.getAdPage().getId());
        assertFalse(new File(main.getExternalCacheDir(), "Ad/" + MD5Utils.md5("https://gateway.example/files/ad.png")).exists());
    }

    @Test
    public void failedDownloadsReachTheListenerAndSaveNothing() throws Exception {
        File dir = new File(app.getExternalCacheDir(), "Ad");
        List<String> results = new CopyOnWriteArrayList<>();
        DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
            public void onDownloadSuccess(File file) {
                results.add("success " + file.getName());
            }

            public void onDownloadFailed(Exception e) {
                results.add("failed");
            }
        };
        // Both downloads must fail, each reporting to the listener exactly once, and no
        // missing.apk may be left in the folder.
        DownloadUtil.getInstance().download("https://gateway.example/files/t16-missing.apk", dir.getPath(), "missing", listener);
        DownloadUtil.getInstance().download("https://t16-nowhere.example/ad.png", dir.getPath(), "nowhere", listener);
        assertTrue(AppHost.until(() -> results.size() == 2, 10000));
        assertEquals("[failed, failed]", results.toString());
        assertFalse(new File(dir, "missing.apk").exists());
    }

    @Test
    public void facebookBannerIsRequestedAgainAfterAFailedLoad() throws Exception {
        Activity screen = AppHost.start(Activity.class, new Intent());
        AdManager manager = AdManager.getInstance(3);
        // Each load must add exactly one more banner onError entry under the AdManager tag, so
        // after load n the count is n, which shows that a failed load is requested again.
        for (int load = 1; load <= 2; load++) {
            manager.loadFacebookBannerAd(screen);
            int errors = load;
            assertTrue(AppHost.until(() -> ShadowLog.getLogsForTag("AdManager").stream()
                    .filter(log -> log.msg.startsWith("facebookAd: banner onError")).count() == errors, 10000));
        }
    }
}
