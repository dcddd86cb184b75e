/*
 * Robolectric tests of the connection flow, starting from a device with no signed-in user. They
 * cover device sign-in, node loading and the default pick, starting and stopping the VPN with the
 * big button, the NAT error, switching nodes, recovery, rebuilding a saved choice, the start
 * timeout and the once-a-minute expiry check. setUp clears the application, the
 * VpnConnectedManager singleton and the device id, so no test sees another's state. Requests are
 * matched by user id or device id, and connection state is read from both the status text and
 * VpnConnectedManager.isRunning.
 */
package com.hw.houwang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvanix.VpnConnectedManager;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.AppHost;
import com.hw.houwang.R;
import com.hw.houwang.bean.Account;
import com.hw.houwang.bean.LoginDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainVpnTest {
    private MainActivity main;
    private SharedPreferencesUtils prefs;

    @Before
    public void setUp() throws Exception {
        ShadowsocksApplication.cleanApplication();
        // Nulling the singleton makes getInstance in this test return a new manager rather than
        // the previous test's one.
        ReflectionHelpers.setStaticField(VpnConnectedManager.class, "instance", null);
        Constants.UUID = "t2-" + UUID.randomUUID();
        AppHost.prepare();
        prefs = new SharedPreferencesUtils(ShadowsocksApplication.app);
    }

    @After
    public void tearDown() throws Exception {
        // Removes the scheduler handlers that expiredNodeIsFetchedAgainByTheMinuteCheck installs,
        // so later tests use the real RxJava schedulers.
        RxJavaPlugins.reset();
        AppHost.finish();
    }

    /** MainActivity with no user: signs in and loads the nodes. */
    private void open() throws Exception {
        main = AppHost.start(MainActivity.class, new Intent());
        // profileId stays -1 until sign-in and the node list have selected a profile; the 30 s
        // limit covers both steps.
        assertTrue(AppHost.until(() -> ShadowsocksApplication.app.profileId() != -1, 30000));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shows(int id, int string) {
        return text(id).equals(main.getString(string));
    }

    private boolean running() {
        return VpnConnectedManager.getInstance().isRunning();
    }

    private List<JSONObject> mine(String action) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : AppHost.requests(action)) {
            JSONObject p = r.getJSONObject("params");
            // Matching on device_id as well catches requests such as /auto_login, which go out
            // before the user id is known.
            if (p.optString("user_id").equals(ShadowsocksApplication.getUser_id())
                    || p.optString("device_id").equals(Constants.UUID)) {
                found.add(r);
            }
        }
        return found;
    }

    private boolean connectedTo(int serverId) throws Exception {
        for (JSONObject r : mine("/connect_node")) {
            // optString returns the string form of server_id, so server 13 matches whether the
            // request sent it as a number or as text.
            if (r.getJSONObject("params").optString("server_id").equals(String.valueOf(serverId))) {
                return true;
            }
        }
        return false;
    }

    /** Taps the big button and grants the VPN permission the first tap asks for. */
    private Intent tapAndGrant() {
        main.findViewById(R.id.img_user_icon).performClick();
        // The first tap asks for VPN permission through startActivityForResult.
        // setPrepareResult(null) makes later VpnService.prepare calls report the permission as
        // granted, and RESULT_OK is then delivered to the activity.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        return ask;
    }

    private void connect() throws Exception {
        tapAndGrant();
        // Connected means both the connect_4 status text and a running manager; neither is enough
        // alone.
        assertTrue(AppHost.until(() -> shows(R.id.content_tv, R.string.connect_4) && running(), 15000));
    }

    @Test
    public void signsInByDevice() throws Exception {
        // A blank login-device row is stored before launch; after sign-in exactly one row remains,
        // and it holds the current device id.
        ShadowsocksApplication.app.loginDeviceManager.createLoginDevice(new LoginDevice());
        open();
        String user = ShadowsocksApplication.getUser_id();
        // Exactly one /auto_login request is sent, and /get_user_info then uses the user id it
        // returned. The saved account repeats that id, the device id and the token, and the menu
        // header greets that user.
        assertEquals(1, mine("/auto_login").size());
        assertEquals(user, mine("/get_user_info").get(0).getJSONObject("params").getString("user_id"));
        Account account = ShadowsocksApplication.app.accountManager.getCurrentAccountAll().get(0);
        assertEquals(user, account.getUser_id());
        assertEquals(Constants.UUID, account.getDevice_id());
        assertEquals(ShadowsocksApplication.getAccess_token(), account.getAccess_token());
        View header = main.mDrawerList.getAdapter().getView(0, null, main.mDrawerList);
        assertEquals(main.getString(R.string.hello1) + user, ((TextView) header.findViewById(R.id.menu_tv)).getText().toString());
        List<LoginDevice> devices = ShadowsocksApplication.app.loginDeviceManager.getCurrentLoginDeviceAll();
        assertEquals(1, devices.size());
        assertEquals(Constants.UUID, devices.get(0).getDevice_id());
    }

    @Test
    public void loadsNodesAndSelectsTheDefault() throws Exception {
        open();
        // A single node list request fills the profiles: 13 is 日本 01 and 14 has its own password.
        // With no saved choice, profile 11, shown as 香港 01, is selected.
        assertEquals(1, mine("/s2_node_list").size());
        assertEquals("日本 01", ShadowsocksApplication.app.profileManager.getProfile(13).name);
        assertEquals("sg1-pass", ShadowsocksApplication.app.profileManager.getProfile(14).password);
        assertEquals(11, ShadowsocksApplication.app.profileId());
        assertEquals("香港 01", text(R.id.line_refresh_tv));
    }

    @Test
    public void bigButtonConnectsAndStops() throws Exception {
        open();
        Profile old = ShadowsocksApplication.app.profileManager.getProfile(11);
        // The stored password is first changed to old, so finding hk1-pass after connecting shows
        // that connecting refreshed the profile from the server.
        old.password = "old";
        ShadowsocksApplication.app.profileManager.updateProfile(old);
        connect();
        assertTrue(connectedTo(11));
        assertEquals("hk1-pass", ShadowsocksApplication.app.profileManager.getProfile(11).password);
        main.findViewById(R.id.img_user_icon).performClick();
        // A second tap on the same button stops the VPN: within 3 s the status returns to
        // connect_6 and the manager stops running.
        assertTrue(AppHost.until(() -> shows(R.id.content_tv, R.string.connect_6) && !running(), 3000));
    }

    @Test
    public void natNoRootErrorOffersTheSwitchToVpnMode() throws Exception {
        open();
        ShadowsocksApplication.app.defaultDPreference.setPrefBoolean("isNAT", true);
        // The service callback is fetched by reflection and given a STOP with the nat_no_root
        // message. idle(0) runs the posted UI work so the snackbar exists before its action is
        // tapped, and that tap turns NAT mode off.
        IShadowsocksServiceCallback engine = ReflectionHelpers.getField(VpnConnectedManager.getInstance(), "callback");
        engine.stateChanged(VpnConnectedManager.State.STOP, null, main.getString(R.string.nat_no_root));
        AppHost.idle(0);
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertFalse(ShadowsocksApplication.app.isNatEnabled());
    }

    @Test
    public void routeSwitchListsNodesAndReconnectsWithThePick() throws Exception {
        open();
        connect();
        main.findViewById(R.id.route_switch_layout).performClick();
        RouteSwitchActivity route = (RouteSwitchActivity) AppHost.startNext().get(0);
        ExpandableListView list = route.findViewById(R.id.route_switch_lv);
        assertTrue(AppHost.until(() -> list.getExpandableListAdapter() != null, 15000));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Expected name and load label for each row: the recommended pair first, then the spare
        // pair.
        String[][][] rows = {{{"香港 01", "暢通"}, {"台灣 01", "擁擠"}}, {{"日本 01", "繁忙"}, {"新加坡 01", "暢通"}}};
        int[] groups = {R.string.recommend, R.string.spare};
        for (int g = 0; g < 2; g++) {
            View group = adapter.getGroupView(g, true, null, list);
            assertEquals(route.getString(groups[g]), ((TextView) group.findViewById(R.id.group_textview)).getText().toString());
            assertEquals(2, adapter.getChildrenCount(g));
            for (int c = 0; c < 2; c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                assertEquals(rows[g][c][0], ((TextView) child.findViewById(R.id.child_name)).getText().toString());
                assertEquals(rows[g][c][1], ((TextView) child.findViewById(R.id.child_delay)).getText().toString());
            }
        }
        // The refresh icon reloads the list and confirms with the content_text_7 toast.
        route.findViewById(R.id.route_refresh_iv).performClick();
        assertTrue(AppHost.until(() -> route.getString(R.string.content_text_7).equals(ShadowToast.getTextOfLatestToast()), 15000));

        // Packed position group 1, child 0 is 日本 01, converted to the flat position
        // performItemClick needs. Picking it closes the page, saves 13 as switchSerId, updates the
        // line label and reconnects to server 13.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        assertTrue(route.isFinishing());
        assertEquals(13, prefs.getPreferenceValue("switchSerId", 0));
        assertEquals("日本 01", text(R.id.line_refresh_tv));
        assertTrue(AppHost.until(() -> {
            try {
                return connectedTo(13) && shows(R.id.content_tv, R.string.connect_4) && running();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15000));
        assertEquals(13, ShadowsocksApplication.app.profileId());
    }

    @Test
    public void recoveryStopsTheVpnAndBackMovesTheTaskToBack() throws Exception {
        open();
        connect();
        // Back is consumed while connected: the task moves to the background and the activity is
        // not finished.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        // recovery shows a progress dialog with the recovering message; within 3 s the VPN stops,
        // the status returns to connect_6 and the dialog is dismissed.
        main.recovery();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.recovering), shadowOf(dialog).getMessage().toString());
        assertTrue(AppHost.until(() -> shows(R.id.content_tv, R.string.connect_6) && !running() && !dialog.isShowing(), 3000));
    }

    @Test
    public void rebuildKeepsTheChosenNodeOrDropsAMissingOne() throws Exception {
        // A saved choice of server 13 is in place before launch, so the rebuild selects profile 13
        // and records it as switchProId instead of the default 11.
        prefs.setPreferenceValue("switchPro", true);
        prefs.setPreferenceValue("switchSerId", 13);
        prefs.setPreferenceValue("switchregion", "日本 01");
        open();
        assertEquals(13, ShadowsocksApplication.app.profileId());
        assertEquals(13, prefs.getPreferenceValue("switchProId", 0));
        assertEquals("日本 01", text(R.id.line_refresh_tv));

        // Server 99 is not in the node list; opening the route page rebuilds, clears switchPro and
        // falls back to the default profile 11.
        prefs.setPreferenceValue("switchSerId", 99);
        AppHost.start(RouteSwitchActivity.class, new Intent());
        assertTrue(AppHost.until(() -> !prefs.getPreferenceValue("switchPro", true), 15000));
        assertEquals(11, ShadowsocksApplication.app.profileId());
    }

    @Test
    public void unansweredStartTimesOutAfter20sAndReloadsNodes() throws Exception {
        open();
        // Uptime is read before the tap, so the wait is measured on the same clock that
        // Robolectric advances.
        long start = SystemClock.uptimeMillis();
        Intent ask = tapAndGrant();
        // From here on prepare returns the permission intent again, so the next permission request
        // goes out and is never answered.
        ShadowVpnService.setPrepareResult(ask);
        assertTrue(AppHost.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 15000));
        // While the start is pending, the status shows connect_2.
        assertTrue(shows(R.id.content_tv, R.string.connect_2));
        assertTrue(AppHost.until(() -> main.getString(R.string.error_21).equals(ShadowToast.getTextOfLatestToast()), 30000));
        long waited = SystemClock.uptimeMillis() - start;
        // The error_21 toast must come between 20000 and 20500 ms after the tap, a 20 s timeout
        // with 500 ms of slack. After it the status is connect_6 and a second /s2_node_list
        // request is sent.
        assertTrue(waited >= 20000 && waited <= 20500);
        assertTrue(shows(R.id.content_tv, R.string.connect_6));
        assertTrue(AppHost.until(() -> {
            try {
                return mine("/s2_node_list").size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15000));
    }

    @Test
    public void expiredNodeIsFetchedAgainByTheMinuteCheck() throws Exception {
        // isExpire is true when the time equals the expiry and false one second before it, so a
        // value expires exactly at its expiry time.
        assertTrue(StringUtils.isExpire("2024-01-01 10:00:00", "2024-01-01 10:00:00"));
        assertFalse(StringUtils.isExpire("2024-01-01 09:59:59", "2024-01-01 10:00:00"));
        // The TestScheduler replaces the computation scheduler, so the minute timer fires only on
        // advanceTimeBy; io work runs on trampoline, synchronously on the calling thread.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        open();
        connect();
        // A minute passing with fresh parameters must not fetch again, so there is still a single
        // /connect_node request.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        AppHost.idle(1000);
        assertEquals(1, mine("/connect_node").size());

        String expired = "2024-01-01 10:00:00";
        // Setting the stored expiry to a past time makes the next tick treat it as expired. The
        // field then changes, the VPN stays connected, a second /connect_node request is made and
        // the new expiry lies after now.
        ReflectionHelpers.setField(main, "protocolParamExpiredAt", expired);
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        assertTrue(AppHost.until(() -> !expired.equals(ReflectionHelpers.getField(main, "protocolParamExpiredAt")), 15000));
        AppHost.idle(1000);
        assertTrue(shows(R.id.content_tv, R.string.connect_4) && running());
        assertEquals(2, mine("/connect_node").size());
        assertFalse(StringUtils.isExpire(StringUtils.getDateString(new Date()), ReflectionHelpers.getField(main, "protocolParamExpiredAt")));
    }
}
