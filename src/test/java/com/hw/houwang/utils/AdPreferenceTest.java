/*
 * Tests AdPreference's per-day request counters and per-ad behaviour records, kept in the "AdPage"
 * preference file. setUp clears the static singleton by reflection so each test binds a new
 * instance to the freshly prepared application, then wipes stored ad data.
 */
package com.hw.houwang.utils;

import android.app.Application;
import android.app.QueuedWork;
import android.content.Context;

import com.hw.houwang.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdPreferenceTest {

    private Application app;
    private AdPreference ads;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        ReflectionHelpers.setStaticField(AdPreference.class, "adPreference", null);
        ads = AdPreference.getInstance(app);
        ads.clearAd();
    }

    @Test
    public void dailyRequestCounters() {
        ads.addRequestCount(1);
        ads.addRequestCount(1);
        ads.addRequestCount(2);
        assertEquals(2, ads.getRequestCount(1));
        assertEquals(1, ads.getRequestCount(2));
        // Removing twice from a count of 1 leaves 0, so the counter never goes below zero.
        ads.removeRequestCount(2);
        ads.removeRequestCount(2);
        assertEquals(0, ads.getRequestCount(2));
        assertEquals(2, ads.getRequestCount(1));

        // The type 1 counter is stored as "date|count"; a value with a past date reads as 0, and
        // the next add restarts it at 1.
        app.getSharedPreferences("AdPage", Context.MODE_PRIVATE).edit()
                .putString("INTERSTITIAL_REQUEST_COUNT", "2000-01-01|7").commit();
        assertEquals(0, ads.getRequestCount(1));
        ads.addRequestCount(1);
        assertEquals(1, ads.getRequestCount(1));
    }

    @Test
    public void behaviourRecordsOnePerAd() throws Exception {
        // Before any save the report set is null rather than empty.
        assertNull(ads.getAdBehaviorReport());
        // Saves that share the first two values merge into one entry, with the third values joined
        // in call order: (12,2,"3") then (12,2,"4") gives "12|2|3,4".
        ads.saveAdBehaviorReport(12, 2, "3");
        ads.saveAdBehaviorReport(1, 1, "3");
        ads.saveAdBehaviorReport(12, 2, "4");
        ads.saveAdBehaviorReport(1, 1, "2");
        assertEquals(new HashSet<>(Arrays.asList("12|2|3,4", "1|1|3,2")), ads.getAdBehaviorReport());
        // Waits for pending asynchronous preference writes so the XML file on disk can be checked
        // as well as the in-memory value.
        ReflectionHelpers.callStaticMethod(QueuedWork.class, "waitToFinish");
        String file = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/AdPage.xml").toPath()));
        assertTrue(file, file.contains("12|2|3,4") && file.contains("1|1|3,2"));
        ads.clearBehaviorReport();
        assertNull(ads.getAdBehaviorReport());
    }
}
