/*
 * Feeds MainActivity's version-check callback hand-built /get_version answers, with no network
 * involved, and checks the toast or upgrade dialog that follows. Each test signs in through
 * MainMenuTest.signedIn, dismisses the dialog that sign-in leaves open and clears toasts, so later
 * assertions only see what answer caused. answer finds the callback class by reflection, builds it
 * with the activity and a mode int, and passes it a code 200 body. AppHost.finish tears the app
 * down after each test.
 */
package com.hw.houwang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorvanix.AppUpgrade;
import com.hw.houwang.AppHost;
import com.hw.houwang.R;
import com.hw.houwang.http.callback.MoneyBoxCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The /get_version answers the stand-in never gives, fed to versionCheck's own callback. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private MainActivity main;
    /**
     * The dialog left by sign-in; a later assertSame against it proves that no new dialog
     * appeared.
     */
    private Dialog first;

    @Before
    public void signIn() throws Exception {
        main = MainMenuTest.signedIn();
        first = ShadowDialog.getLatestDialog();
        first.dismiss();
        ShadowToast.reset();
    }

    /**
     * mandatory becomes the callback's second constructor argument, while upgrade and downloadType
     * are sent as mandatory_upgrade and download_type in the data object.
     */
    private void answer(int mandatory, String topVersion, int upgrade, int downloadType) throws Exception {
        JSONObject data = new JSONObject().put("top_version", topVersion).put("mandatory_upgrade", upgrade)
                .put("download_type", downloadType).put("market_url", "market://details?id=com.hw.houwang")
                .put("download_url", "https://gateway.example/files/houwang-2.3.0.apk");
        // Probes MainActivity$1 to $399 without initializing them and skips numbers that do not
        // exist; the first class whose enclosing method is versionCheck is used, and the test
        // fails if none is found.
        for (int i = 1; i < 400; i++) {
            Class<?> type;
            try {
                type = Class.forName(MainActivity.class.getName() + "$" + i, false, MainActivity.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            Method method = type.getEnclosingMethod();
            if (method != null && method.getName().equals("versionCheck")) {
                // Takes the first declared constructor and expects it to accept (MainActivity,
                // int) in that order; newInstance throws if it does not.
                Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                MoneyBoxCallback callback = (MoneyBoxCallback) constructor.newInstance(main, mandatory);
                callback.onServerHandleSuccess(new JSONObject().put("code", 200).put("data", data), null);
                return;
            }
        }
        fail("no versionCheck callback");
    }

    /**
     * Resetting after each read makes the next call return null unless a new toast was shown,
     * which the no-toast assertion depends on.
     */
    private String latestToast() {
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void comparisonDecidesLatestOrUpgrade() throws Exception {
        // In mode 1, top_version "020202" and "020102" both produce the latest-version toast; in
        // mode 0 the same "020102" gives no toast and leaves the dismissed sign-in dialog as the
        // latest.
        answer(1, "020202", 0, 1);
        assertEquals(main.getString(R.string.latest_version), latestToast());
        answer(1, "020102", 0, 1);
        assertEquals(main.getString(R.string.latest_version), latestToast());
        answer(0, "020102", 0, 1);
        assertNull(latestToast());
        assertSame(first, ShadowDialog.getLatestDialog());

        // With mandatory_upgrade -1, the "020102" answer that toasted "latest" before now opens an
        // upgrade dialog; a newer "030001" then opens a separate showing dialog titled new_version
        // plus "3.0.1".
        answer(1, "020102", -1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpgrade.BaseDialog);
        Dialog skipped = ShadowDialog.getLatestDialog();
        answer(1, "030001", 0, 1);
        Dialog newer = ShadowDialog.getLatestDialog();
        assertTrue(newer != skipped && newer.isShowing());
        assertEquals(main.getString(R.string.new_version) + "3.0.1",
                ((TextView) newer.findViewById(R.id.msg_title_tv)).getText().toString());
    }

    @Test
    public void forcedUpgradeOnlyLetsTheUserOut() throws Exception {
        // Mode 2 with mandatory_upgrade 1 relabels the cancel button as "out", and clicking it
        // finishes the activity within 100 ms of idling.
        answer(2, "020300", 1, 1);
        Dialog forced = ShadowDialog.getLatestDialog();
        TextView out = forced.findViewById(R.id.versionchecklib_version_dialog_cancel);
        assertEquals(main.getString(R.string.out), out.getText().toString());
        out.performClick();
        AppHost.idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void marketDownloadOpensTheStorePage() throws Exception {
        // download_type 2 makes the commit button open an activity for market_url, while cancel
        // only closes the dialog and leaves the activity running.
        answer(1, "020300", 0, 2);
        Dialog market = ShadowDialog.getLatestDialog();
        market.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.hw.houwang", store.getDataString());
        market.findViewById(R.id.versionchecklib_version_dialog_cancel).performClick();
        assertFalse(market.isShowing());
        assertFalse(main.isFinishing());
    }
}
