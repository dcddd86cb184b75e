/*
 * Checks two hooks the application installs, on a host prepared by AppHost before each test. A
 * connectivity broadcast must raise a toast only once no network is connected. An uncaught
 * exception must write a crash file under the external cache and then be passed to the default
 * handler that was in place before.
 */
package com.hw.houwang;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvanix.MyCrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What ShadowsocksApplication installs: the no-network toast and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationHooksTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
    }

    private void network(int type, boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void connectivityLossShowsToast() throws Exception {
        // With mobile down but wifi up the broadcast must raise no toast; idle(0) still runs one
        // 250 ms step and then drains the looper, so the receiver has run before the count is
        // read.
        network(ConnectivityManager.TYPE_MOBILE, false);
        network(ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(0);
        assertEquals(0, ShadowToast.shownToastCount());

        // Dropping wifi as well leaves no connected network, which is the case that must show the
        // toast.
        network(ConnectivityManager.TYPE_WIFI, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(0);
        assertEquals("網絡連接不可用，請稍後再試", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncaughtExceptionWritesCrashLog() throws Exception {
        // The nanoTime suffix makes the message unique, so a crash file left by an earlier run
        // cannot satisfy the check.
        String message = "t4 crash " + System.nanoTime();
        // The exception is thrown on its own thread so that it reaches the default
        // uncaught-exception handler instead of failing the test thread.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        File dir = new File(app.getExternalCacheDir(), "crashLog");
        // Polled for up to 5000 ms of looper time; a file counts only if its name is digits plus
        // .txt, it begins with appVersion= and it holds this run's message.
        assertTrue(AppHost.until(() -> {
            // listFiles returns null while the folder does not exist yet, which is read as no
            // files.
            File[] files = dir.listFiles((d, name) -> name.matches("\\d+\\.txt"));
            for (File f : files == null ? new File[0] : files) {
                try {
                    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                    if (text.startsWith("appVersion=") && text.contains(message)) {
                        return true;
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return false;
        }, 5000));
    }

    @Test
    public void crashIsHandedOnToTheEarlierDefaultHandler() {
        // The current default handler is saved and restored in finally, so the recording handler
        // does not leak into later tests.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            Throwable crash = new IllegalStateException("t24 handed on");
            // The handler is called directly, and it must hand the very same throwable, once, to
            // the default handler that was set before it was constructed.
            new MyCrashHandler(app).uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}
