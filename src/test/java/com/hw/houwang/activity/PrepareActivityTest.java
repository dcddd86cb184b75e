/*
 * Robolectric tests of the launch page and the ad pages around it. The launch keeps the device id,
 * the install time and the stored account. The saved start ad type decides how long the page waits
 * and what it shows before MainActivity. The splash ad page counts down, opens its link or skips,
 * and the connected ad page opens with its extras. setUp clears the AdPreference and AdManager
 * singletons and the saved ads, so each test starts with no ad state.
 */
package com.hw.houwang.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.MD5Utils;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.hw.houwang.AppHost;
import com.hw.houwang.R;
import com.hw.houwang.bean.Account;
import com.hw.houwang.bean.AdPageData;
import com.hw.houwang.utils.AdPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest {

    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private Application app;
    private AdPreference ads;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        ReflectionHelpers.setStaticField(AdPreference.class, "adPreference", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        ads = AdPreference.getInstance(app);
        ads.clearAd();
        ShadowsocksApplication.cleanApplication();
    }

    /**
     * Drains every activity start recorded so far, so each call sees only the starts since the
     * previous call.
     */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    private static String target(Intent intent) {
        // Explicit intents are named by their class, and link views by their data string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /** The start ad type routes the launch; the page then opens MainActivity after the given time. */
    private PrepareActivity launchWithAdType(int adType, long millis) throws Exception {
        ads.saveAdTypeOfStart(adType);
        PrepareActivity page = AppHost.start(PrepareActivity.class, LAUNCHER);
        // Nothing may start 500 ms before the expected time, and MainActivity must be the first
        // start at that time. For type 2 at 1500 ms, nothing starts by 1000 ms and MainActivity
        // starts at 1500 ms.
        AppHost.idle(millis - 500);
        assertTrue("type " + adType, started().isEmpty());
        AppHost.idle(500);
        List<Intent> next = started();
        assertEquals("type " + adType, MainActivity.class.getName(), target(next.get(0)));
        assertTrue(page.isFinishing());
        return page;
    }

    private File cacheImage(AdPageData ad) throws Exception {
        ads.saveAdPage(ad);
        // The image goes under Ad/ in the external cache, named by the MD5 of its URL, and is
        // written as a 20 x 30 PNG.
        File file = new File(app.getExternalCacheDir(), "Ad/" + MD5Utils.md5(ad.getImg_url()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private AdPageData ad(int id, int actType) {
        AdPageData ad = new AdPageData();
        ad.setId(id);
        ad.setImg_url("https://gateway.example/files/t1-" + id + ".png");
        ad.setJump_url("https://www.example.com/t1-" + id);
        ad.setAct_type(actType);
        // A countdown of 3 sets the 3000 ms timeout that splashAdPageSkipsAndTimesOut measures.
        ad.setCountdown(3);
        return ad;
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void launchKeepsDeviceAndAccountThenOpensMain() throws Exception {
        Account account = new Account();
        account.setUser_id("t1-" + UUID.randomUUID());
        account.setAccess_token("t1-token");
        account.setLevel(1);
        account.setSetmeal_type(2);
        ShadowsocksApplication.app.accountManager.createAccount(account);
        // The device id is blanked, so the launch has to create one and store it under uuid.
        Constants.UUID = "";

        launchWithAdType(0, 5000);

        SharedPreferencesUtils prefs = new SharedPreferencesUtils(app);
        String deviceId = prefs.getPreferenceValue("uuid", "");
        String installed = prefs.getPreferenceValue("date", "");
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, Constants.UUID);
        // The install time is stored in yyyy-MM-dd HH:mm:ss form, and the stored account's id,
        // token and plan type become the session.
        assertTrue(installed, installed.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(account.getUser_id(), ShadowsocksApplication.getUser_id());
        assertEquals("t1-token", ShadowsocksApplication.getAccess_token());
        assertEquals(2, ShadowsocksApplication.getSetmeal_type());

        // A second launch with the id blanked again must restore the same id from preferences and
        // leave the install time unchanged.
        Constants.UUID = "";
        AppHost.start(PrepareActivity.class, LAUNCHER);
        assertEquals(deviceId, Constants.UUID);
        assertEquals(installed, prefs.getPreferenceValue("date", ""));
    }

    @Test
    public void startAdTypeRoutesTheLaunch() throws Exception {
        // Type 2 moves on after 1.5 s, and types 3 and 1 after 5 s. Type 1 loads no interstitial
        // until the base request count is 3.
        launchWithAdType(2, 1500);
        launchWithAdType(3, 5000);
        launchWithAdType(1, 5000);
        assertNull(AdManager.getInstance().getGoogleInterstitialAd());
        ads.saveBaseRequestCount(3);
        launchWithAdType(1, 5000);
        assertNotNull(AdManager.getInstance().getGoogleInterstitialAd());
    }

    @Test
    public void facebookBannerViewIsReusedWhenShownAgain() throws Exception {
        ads.saveAdTypeOfStart(3);
        PrepareActivity page = AppHost.start(PrepareActivity.class, LAUNCHER);
        AdManager.getInstance(3).setMfbBannerAd(new NativeBannerAd(app, "t1-banner"));
        // Showing the banner twice must leave a single child in the container, so the second call
        // reuses the view instead of adding another.
        page.showFbBannerAd();
        page.showFbBannerAd();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.native_banner_ad_container)).getChildCount());
    }

    @Test
    public void splashAdPageShowsCachedImageAndOpensUrlAboveMain() throws Exception {
        AdPageData ad = ad(9101, 2);
        cacheImage(ad);
        ads.saveAdTypeOfStart(2);
        AppHost.start(PrepareActivity.class, LAUNCHER);
        AppHost.idle(1500);
        AdPageActivity page = (AdPageActivity) AppHost.startNext().get(0);
        TextView count = page.findViewById(R.id.count_down_tv);
        // The countdown starts at 2 or more and drops by one per second, and the cached image must
        // be drawn within 500 ms.
        int first = Integer.parseInt(count.getText().toString());
        ImageView image = page.findViewById(R.id.ad_image);
        assertTrue(AppHost.until(() -> image.getDrawable() != null, 500));
        AppHost.idle(1000);
        assertTrue(first >= 2);
        assertEquals(String.valueOf(first - 1), count.getText().toString());

        // Tapping an act type 2 ad starts both MainActivity and the jump URL and finishes the
        // page; the behavior report gains an entry for ad 9101.
        page.findViewById(R.id.ad_layout).performClick();
        List<String> next = new ArrayList<>();
        for (Intent intent : started()) {
            next.add(target(intent));
        }
        assertTrue(next.toString(), next.contains(MainActivity.class.getName()));
        assertTrue(next.toString(), next.contains(ad.getJump_url()));
        assertTrue(page.isFinishing());
        assertTrue(ads.getAdBehaviorReport().contains("9101|1|3,4"));
    }

    @Test
    public void splashAdPageSkipsAndTimesOut() throws Exception {
        cacheImage(ad(9102, 1));
        AdPageActivity page = AppHost.start(AdPageActivity.class, new Intent());
        // With act type 1 a tap on the ad starts nothing; go_to_main opens MainActivity, and the
        // report entry for 9102 gains a trailing 2.
        page.findViewById(R.id.ad_layout).performClick();
        assertTrue(started().isEmpty());
        page.findViewById(R.id.go_to_main).performClick();
        assertEquals(MainActivity.class.getName(), target(started().get(0)));
        assertTrue(ads.getAdBehaviorReport().contains("9102|1|3,4,2"));

        page = AppHost.start(AdPageActivity.class, new Intent());
        // Left alone, the page opens MainActivity when the three-second countdown ends rather than
        // at 2.5 s, finishes, and starts nothing more in the next 3 s.
        AppHost.idle(2500);
        assertTrue(started().isEmpty());
        AppHost.idle(500);
        assertEquals(MainActivity.class.getName(), target(started().get(0)));
        assertTrue(page.isFinishing());
        AppHost.idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void connectedAdPageOpens() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        // The static starter passes adFrom 3 and adType 1 as extras; the page stays open with one
        // view in its content frame.
        ConnectedAdActivity.startActivity(from, 3, 1);
        List<Activity> next = AppHost.startNext();
        ConnectedAdActivity page = (ConnectedAdActivity) next.get(0);
        assertEquals(3, page.getIntent().getIntExtra("adFrom", 0));
        assertEquals(1, page.getIntent().getIntExtra("adType", 0));
        assertFalse(page.isFinishing());
        assertEquals(1, ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildCount());
    }
}
