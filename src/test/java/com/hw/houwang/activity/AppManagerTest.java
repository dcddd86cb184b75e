/*
 * Checks the per-app proxy choice: SetActivity's button opens AppManager, whose list holds only
 * the installed packages that request INTERNET. Tapping an entry stores it in the default
 * preferences and in the first profile and turns on app bypass; tapping it again clears it from
 * the profile.
 */
package com.hw.houwang.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.dorvanix.Constants;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.database.Profile;
import com.hw.houwang.AppHost;
import com.hw.houwang.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * Installs a package on the activity's shadow package manager, with its name doubling as its
     * label.
     */
    private static void install(SetActivity set, String name, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(set.getPackageManager()).installPackage(info);
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void chosenAppIsKeptForEveryProfile() throws Exception {
        AppHost.prepare();
        // A profile has to exist first, because the choice is written to the first profile.
        ShadowsocksApplication.app.profileManager.createProfile(new Profile());
        SetActivity set = AppHost.start(SetActivity.class, new Intent());
        // The two packages differ only in the permission they request, so a list count of 1 shows
        // the filter at work.
        install(set, "org.example.browser", Manifest.permission.INTERNET);
        install(set, "org.example.notes", Manifest.permission.VIBRATE);

        set.findViewById(R.id.choose_app).performClick();
        // The button starts AppManager through an intent, which startNext creates as the first new
        // activity.
        AppManager manager = (AppManager) AppHost.startNext().get(0);
        ListView list = manager.findViewById(R.id.app_list);
        assertEquals(1, list.getCount());
        assertEquals("org.example.browser", ((PackageInfo) list.getItemAtPosition(0)).packageName);

        // performItemClick needs a row view, so the adapter's own view for row 0 is passed in.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("org.example.browser",
                ShadowsocksApplication.app.defaultDPreference.getPrefString(Constants.PREF_PER_APP_PROXY_SET, ""));
        assertEquals("org.example.browser", ShadowsocksApplication.app.profileManager.getFirstProfile().individual);
        assertTrue(ShadowsocksApplication.app.defaultDPreference.getPrefBoolean("pref_bypass_apps", false));

        // Tapping the same row again toggles the choice off, leaving the profile's individual
        // value empty.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("", ShadowsocksApplication.app.profileManager.getFirstProfile().individual);
    }
}
