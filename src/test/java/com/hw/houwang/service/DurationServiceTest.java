/*
 * Checks how usage durations are stored and reported: DurationData records saved in
 * SharedPreferences under keys such as reportData, errorDura, noNetworkErrorDura and
 * abnormalExitDura, DurationService intents that upload them to /report_data, and a BroadReceiver
 * alarm that polls while the app is in the background. setUp resets app statics, gives each run a
 * fresh Constants.UUID, launches MainActivity and waits for an access token. The helpers find the
 * polling alarm, run started DurationService intents synchronously, look up uploads in the server
 * log and read stored records.
 */
package com.hw.houwang.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.AppHost;
import com.hw.houwang.activity.MainActivity;
import com.hw.houwang.bean.DurationData;
import com.hw.houwang.http.HttpSend;
import com.hw.houwang.receiver.BroadReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DurationServiceTest {
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        ShadowsocksApplication.cleanApplication();
        // BroadReceiver.num is static and outlives a test within the same JVM, so it is reset
        // here.
        BroadReceiver.num = 0;
        Constants.UUID = "t4dur" + System.nanoTime();
        main = AppHost.setup(MainActivity.class, new Intent());
        // The tests below need the access token and user id that exist once this wait succeeds.
        assertTrue(AppHost.until(() -> !ShadowsocksApplication.getAccess_token().isEmpty(), 15000));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /**
     * Finds the alarm by the target class of its PendingIntent's saved intent; null means polling
     * is no longer scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm pollingAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (BroadReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Runs the DurationService intents the app started, as Android would. */
    private int runDurationServices() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DurationService.class.getName().equals(intent.getComponent().getClassName())) {
                intents.add(intent);
            }
        }
        for (Intent i : intents) {
            Robolectric.buildIntentService(DurationService.class, i).create().handleIntent();
        }
        return intents.size();
    }

    /**
     * A null appDuration matches any report from the current user; otherwise app_duration must
     * also match, compared as a string.
     */
    private JSONObject report(String appDuration) throws Exception {
        for (JSONObject r : AppHost.requests("/report_data")) {
            JSONObject p = r.getJSONObject("params");
            if (p.optString("user_id").equals(ShadowsocksApplication.getUser_id()) && (appDuration == null || p.optString("app_duration").equals(appDuration))) {
                return r;
            }
        }
        return null;
    }

    /**
     * Builds a record for the current user with a fixed date and vpnDuration 3, so only type and
     * appDuration vary between tests.
     */
    private static DurationData record(int type, long appDuration) {
        DurationData data = new DurationData();
        data.setType(type);
        data.setAppDuration(appDuration);
        data.setVpnDuration(3);
        data.setUserId(ShadowsocksApplication.getUser_id());
        data.setDate("2024-05-01");
        return data;
    }

    private DurationData stored(String key) {
        return (DurationData) SharedPreferencesUtils.getBean(app, key);
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void backgroundPollingReportsDurations() throws Exception {
        // Moves the activity to the background, then fires 30 polls; each round requires a freshly
        // scheduled alarm, so the receiver must re-arm itself every time.
        main.pause().stop();
        for (int i = 0; i < 30; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = pollingAlarm();
            assertTrue("poll " + i, alarm != null);
            alarms().fireAlarm(alarm);
            AppHost.idle(250);
        }
        // After polling, the abnormal-exit record has type 4. One DurationService run uploads
        // today's report, and that record's type returns to 0.
        assertEquals(4, stored("abnormalExitDura").getType());
        assertEquals(1, runDurationServices());
        assertTrue(AppHost.until(() -> stored("reportData").isReport(), 10000));
        JSONObject report = report(null);
        assertEquals(200, report.getInt("code"));
        assertEquals(StringUtils.getFormatCurrentDate(), report.getJSONObject("params").getString("date"));
        assertEquals(0, stored("abnormalExitDura").getType());
    }

    @Test
    public void failedRecordsAreKeptByTypeAndResent() throws Exception {
        // The original DNS and network info are saved so the finally block can restore them for
        // later tests.
        Dns dns = HttpSend.getInstance().getOkHttpClient().dns();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        try {
            // With an errorDura of 5 already stored and every DNS lookup failing, a failed upload
            // of 100 is added to it (5 + 100 = 105), errorDura keeps type 1, and reportData stays
            // at 0.
            SharedPreferencesUtils.putBean(app, "errorDura", record(1, 5));
            HttpSend.getInstance().setDns(host -> {
                throw new UnknownHostException(host);
            });
            send(record(0, 100));
            assertTrue(AppHost.until(() -> stored("errorDura").getAppDuration() == 105, 10000));
            assertEquals(1, stored("errorDura").getType());
            assertEquals(0, stored("reportData").getAppDuration());

            // With no active network, the record of 40 is stored separately under
            // noNetworkErrorDura with type 2 instead of being added to errorDura.
            shadowOf(cm).setActiveNetworkInfo(null);
            send(record(0, 40));
            assertTrue(AppHost.until(() -> stored("noNetworkErrorDura") != null, 10000));
            assertEquals(2, stored("noNetworkErrorDura").getType());
            assertEquals(40, stored("noNetworkErrorDura").getAppDuration());
        } finally {
            HttpSend.getInstance().setDns(dns);
            shadowOf(cm).setActiveNetworkInfo(network);
        }

        // With three saved records, stopping the activity starts one DurationService each; all
        // three are uploaded (105, 40, 7) and their stored durations drop to 0.
        SharedPreferencesUtils.putBean(app, "abnormalExitDura", record(4, 7));
        main.pause().stop();
        assertEquals(3, runDurationServices());
        assertTrue(AppHost.until(() -> stored("errorDura").getAppDuration() == 0
                && stored("noNetworkErrorDura").getAppDuration() == 0 && stored("abnormalExitDura").getAppDuration() == 0, 10000));
        for (String appDuration : new String[]{"105", "40", "7"}) {
            assertTrue(appDuration, report(appDuration) != null);
        }

        // An invalid token makes the upload clear the user id, cancel the polling alarm and leave
        // reportData unreported.
        ShadowsocksApplication.setAccess_token("t4-invalid");
        send(record(0, 9));
        assertTrue(AppHost.until(() -> ShadowsocksApplication.getUser_id().isEmpty(), 10000));
        assertNull(pollingAlarm());
        assertFalse(stored("reportData").isReport());
    }

    @Test
    public void backToBackUploadsClearTheirOwnRecordsAndARejectedResendIsDropped() throws Exception {
        DurationData offline = record(2, 40);
        SharedPreferencesUtils.putBean(app, "noNetworkErrorDura", offline);
        // Two intents are handled back to back on one service instance: a resend of the stored
        // offline record, then a new record. The stored record must still end up cleared and the
        // new one reported.
        DurationService service = Robolectric.buildIntentService(DurationService.class).create().get();
        service.onHandleIntent(DurationService.newIntent(app).putExtra("data", offline));
        service.onHandleIntent(DurationService.newIntent(app).putExtra("data", record(0, 9)));
        assertTrue(AppHost.until(() -> stored("noNetworkErrorDura").getType() == 0, 10000));
        assertTrue(report("9") != null);

        // An empty date gets this resend rejected; the stored record is still dropped (type 0) and
        // reportData is left untouched.
        DurationData rejected = record(2, 41);
        rejected.setDate("");
        SharedPreferencesUtils.putBean(app, "noNetworkErrorDura", rejected);
        send(rejected);
        assertTrue(AppHost.until(() -> stored("noNetworkErrorDura").getType() == 0, 10000));
        assertEquals(0, stored("reportData").getType());
    }

    /**
     * Each send builds a new service and handles its intent synchronously on the test thread.
     */
    private void send(DurationData data) {
        Intent intent = DurationService.newIntent(app).putExtra("data", data);
        Robolectric.buildIntentService(DurationService.class, intent).create().handleIntent();
    }
}
