/*
 * Robolectric tests of the main screen once a user is signed in: the side menu's settings,
 * feedback, contact and version items, the scrolling and daily notices, the share page with its QR
 * code, the hot-site grid and the upgrade download. A fresh sign-in runs before every test, and
 * AppHost.finish runs after it. Server traffic is checked through AppHost.requests, filtered to
 * the signed-in user's id. Waits use AppHost.until with a timeout in milliseconds, so asynchronous
 * work has time to land.
 */
package com.hw.houwang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.github.shadowsocks.BootReceiver;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.AppHost;
import com.hw.houwang.R;
import com.dorvanix.AppUpgrade;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private MainActivity main;
    private Dialog upgrade;

    /** MainActivity signed in against the stand-in, its nodes loaded and the first version check's dialog up. */
    static MainActivity signedIn() throws Exception {
        AppHost.prepare();
        ShadowsocksApplication.cleanApplication();
        Constants.user_group_url = "";
        // A random device id per run keeps this run's requests apart from earlier ones; the t3
        // prefix plus a UUID with its dashes removed gives 34 characters.
        Constants.UUID = "t3" + UUID.randomUUID().toString().replace("-", "");
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        // Sign-in, node loading, the version check and the daily notice all finish asynchronously.
        // The wait ends only when the user id is set, a first profile exists, the upgrade dialog
        // is shown and tipsDia is non-null, and it fails after 15 s.
        assertTrue(AppHost.until(() -> !StringUtils.isEmpty(ShadowsocksApplication.getUser_id())
                && ShadowsocksApplication.app.profileManager.getFirstProfile() != null
                && upgradeDialog() != null && ReflectionHelpers.getField(main, "tipsDia") != null, 15000));
        // Drops the activities started during startup, so each test's getNextStartedActivity sees
        // only what its own taps launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The first version check's dialog; the daily notice's dialog may come before or after it. */
    static Dialog upgradeDialog() {
        // Returns the first AppUpgrade.BaseDialog in the shown list, so a second version dialog
        // shown later is not picked up here; returns null when none is shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AppUpgrade.BaseDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Before
    public void signIn() throws Exception {
        main = signedIn();
        // upgrade keeps the startup version dialog, so later checks can tell a newly shown one
        // apart from it.
        upgrade = upgradeDialog();
    }

    /**
     * Collects one parameter from this user's requests for an action, each value followed by a
     * bar: values 10 and 13 give "10|13|", and a check such as contains("13|") looks for a value
     * ending that way.
     */
    private static String sent(String action, String key) throws Exception {
        StringBuilder values = new StringBuilder();
        for (JSONObject request : AppHost.requests(action)) {
            JSONObject params = request.getJSONObject("params");
            if (ShadowsocksApplication.getUser_id().equals(params.optString("user_id"))) {
                values.append(params.optString(key)).append('|');
            }
        }
        return values.toString();
    }

    private void tapMenu(int position) {
        ListView menu = main.findViewById(R.id.navdrawer);
        // Builds the row view through the adapter and passes the position as both position and id,
        // as a real tap would, so the listener acts on the row at that index.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @After
    public void finish() throws Exception {
        // Runs after every test, including failing ones, so the next signedIn starts again.
        AppHost.finish();
    }

    @Test
    public void settingsSwitchBootAndRouting() throws Exception {
        tapMenu(1);
        List<Activity> next = AppHost.startNext();
        SetActivity set = (SetActivity) next.get(0);
        // Boot start begins disabled; each is_auto click flips it, so the second click brings it
        // back to off.
        assertFalse(BootReceiver.getEnabled(set));
        set.findViewById(R.id.is_auto).performClick();
        assertTrue(BootReceiver.getEnabled(set));
        set.findViewById(R.id.global_proxy).performClick();
        // The route is read from the stored first profile, so each routing click must write
        // through the profile manager and not just change the screen.
        assertEquals("all", ShadowsocksApplication.app.profileManager.getFirstProfile().route);
        set.findViewById(R.id.intelligent_proxy).performClick();
        assertEquals("bypass-lan-china", ShadowsocksApplication.app.profileManager.getFirstProfile().route);
        set.findViewById(R.id.is_auto).performClick();
        assertFalse(BootReceiver.getEnabled(set));
    }

    @Test
    public void problemReportReachesServer() throws Exception {
        tapMenu(2);
        FeedbackActivity feedback = (FeedbackActivity) AppHost.startNext().get(0);
        // Appending this run's device id makes the content unique, so the search below cannot
        // match an older report.
        String text = "連不上 " + Constants.UUID;
        ((TextView) feedback.findViewById(R.id.feedback_et)).setText(text);
        feedback.findViewById(R.id.feedback_submit).performClick();
        // found stays false unless some /feedback request carries exactly this text as its
        // content.
        assertTrue(AppHost.until(feedback::isFinishing, 5000));
        boolean found = false;
        for (JSONObject request : AppHost.requests("/feedback")) {
            found |= text.equals(request.getJSONObject("params").optString("content"));
        }
        assertTrue(found);
    }

    @Test
    public void contactUsOpensTelegramAndVersionItemChecks() throws Exception {
        tapMenu(3);
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button opens the support chat; idling for 100 ms lets the posted start run
        // before the intent is read.
        contact.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://t.me/houwang_support", browser.getDataString());

        tapMenu(4);
        // Menu item 4 runs a version check again; the wait requires a BaseDialog other than the
        // startup one, so the old dialog cannot satisfy it.
        assertTrue(AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof AppUpgrade.BaseDialog
                && ShadowDialog.getLatestDialog() != upgrade, 5000));
    }

    @Test
    public void noticesScrollAndDaily() throws Exception {
        // The daily notice is the shown dialog that contains a tips_content view; get() fails the
        // test when there is none.
        Dialog daily = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tips_content) != null).findFirst().get();
        assertTrue(((TextView) daily.findViewById(R.id.tips_content)).getText().toString().contains("\n為確保連線穩定"));
        // A new MainActivity instance is started, and its tips_tv is polled until it shows the
        // scrolling notice.
        MainActivity again = AppHost.start(MainActivity.class, new Intent());
        TextView scroll = again.findViewById(R.id.tips_tv);
        assertTrue(AppHost.until(() -> "新增日本、新加坡線路，歡迎體驗！".equals(scroll.getText().toString()), 5000));
    }

    @Test
    public void shareShowsQrCopiesAndSaves() throws Exception {
        main.findViewById(R.id.share_layout).performClick();
        ShareActivity share = (ShareActivity) AppHost.startNext().get(0);
        ImageView qr = share.findViewById(R.id.twoDimenCode);
        // Reads the bitmap back from the ImageView and passes its ARGB pixels through ZXing:
        // RGBLuminanceSource turns them into brightness, HybridBinarizer into black and white, and
        // QRCodeReader decodes the text.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("https://download.example/share/app_download.html", new QRCodeReader().decode(image).getText());

        // The copy button puts the share text plus the download link on the clipboard and records
        // a /extend_log entry with scene 13 for this user.
        share.findViewById(R.id.invitation_url_but).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("猴網加速器，一鍵連線，暢遊全球網路：https://download.example/share/app_download.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(AppHost.until(() -> {
            try {
                // sent declares Exception, which the condition lambda cannot throw, so the
                // exception is rethrown unchecked.
                return sent("/extend_log", "scene").contains("13|");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5000));

        // Mounts external storage and grants the write permission before the save is tapped. The
        // idle lets the write finish, and a non-empty code.jpg in the storage root is the proof.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.share_button_save).performClick();
        AppHost.idle(100);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "code.jpg").length() > 0);
    }

    @Test
    public void hotWebsiteOpensLogsAndCopies() throws Exception {
        main.onWindowFocusChanged(true);
        main.findViewById(R.id.url_navigation).performClick();
        Dialog sites = ShadowDialog.getLatestDialog();
        RecyclerView grid = sites.findViewById(R.id.hot_web_recycler_view);
        // RecyclerView creates item views only during layout, and nothing lays out this dialog, so
        // the grid is measured and laid out at 1080 x 1920 by hand. Otherwise
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Adapter position 2 is the Google entry: a short click opens its URL and logs its name,
        // and a long click copies the URL.
        View google = grid.findViewHolderForAdapterPosition(2).itemView;

        google.performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.google.com", browser.getDataString());
        assertTrue(AppHost.until(() -> {
            try {
                return sent("/extend_log", "url_name").contains("Google|");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5000));

        google.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.google.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void firstNodeLoadOffersUpgradeAndInstalls() throws Exception {
        // The startup version dialog must offer 2.3.0 and label its cancel button with the app's
        // cancel string.
        assertEquals("發現新版本 2.3.0", ((TextView) upgrade.findViewById(R.id.msg_title_tv)).getText().toString());
        assertEquals(main.getString(R.string.cancel),
                ((TextView) upgrade.findViewById(R.id.versionchecklib_version_dialog_cancel)).getText().toString());
        upgrade.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        ProgressBar progress = downloading.findViewById(R.id.pb);
        // The one-element array lets the lambda store the install intent; once it is set, the
        // short-circuit stops reading further starts, so it is not overwritten by null.
        Intent[] install = new Intent[1];
        assertTrue(AppHost.until(() -> install[0] != null
                || (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        // A finished download starts the package installer with the APK MIME type, leaves the bar
        // at 100 and the label at 100%, and dismisses the progress dialog.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(100, progress.getProgress());
        assertEquals("100%", ((TextView) downloading.findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(downloading.isShowing());
    }
}
