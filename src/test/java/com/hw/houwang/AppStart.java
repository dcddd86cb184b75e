/*
 * Launches the app from its launcher entry screen and walks every screen it goes on to open: each
 * is given eight seconds of main-looper time, drawn to a PNG, and the activities it started are
 * created and appended to the same list. Toasts shown along the way are printed at the end, and
 * nothing is asserted.
 */
package com.hw.houwang;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.hw.houwang.activity.PrepareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app from its launcher in Robolectric, as a device would run it. Taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void launch() throws Exception {
        AppHost.prepare();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<Activity> screens = new ArrayList<>();
        screens.add(AppHost.start(PrepareActivity.class, launcher));
        // The size is read again on every pass because startNext appends during the loop, so the
        // walk ends only when a screen starts nothing new.
        for (int i = 0; i < screens.size(); i++) {
            Activity activity = screens.get(i);
            System.out.println("started: " + activity.getClass().getName());
            AppHost.idle(8000);
            System.out.println("screen: " + AppHost.screenshot(activity, i + "-" + activity.getClass().getSimpleName()));
            screens.addAll(AppHost.startNext());
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The shadow toast's text is read by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
    }
}
