package com.hw.houwang;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.github.shadowsocks.ShadowsocksVpnService;
import com.hw.houwang.http.HttpSend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Dispatcher;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays on a device: the backend stand-in is running, the VPN engine service binds,
 * activities the app starts are created, the clock moves on, and screens are drawn to PNG files.
 */
public class AppHost {

    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    public static Application prepare() throws Exception {
        StandInServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static cache, which would still name an earlier test's folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShadowsocksVpnService.class),
                Robolectric.setupService(ShadowsocksVpnService.class).onBind(null));
        return app;
    }

    /** Lets the main looper run for the given time, in small steps so that network answers can arrive. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 250) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Idles like {@link #idle} until the condition holds, at most the given time of the main looper's clock. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t <= millis && !condition.getAsBoolean(); t += 250) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return condition.getAsBoolean();
    }

    /**
     * The requests for an action (such as "/auto_login") that the backend stand-in logged, oldest first. A line the
     * stand-in is still writing has no newline yet and is left out.
     */
    public static List<JSONObject> requests(String action) throws IOException, JSONException {
        List<JSONObject> found = new ArrayList<>();
        String log = Files.readString(Paths.get(System.getProperty("standin.log")));
        for (String line : log.substring(0, log.lastIndexOf('\n') + 1).split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            JSONObject request = new JSONObject(line);
            if (request.getString("path").endsWith(action)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Creates, starts and resumes an activity; {@link #finish} ends it. */
    public static <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return setup(type, intent).get();
    }

    /**
     * Every test's @After: ends the activities it started through their controllers (pause, stop, destroy), cancels
     * the backend answers still in flight and waits until they are over, and drops Glide, which holds this test's
     * application, so that none of it runs during the next test.
     */
    public static void finish() throws InterruptedException {
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
        controllers.clear();
        Dispatcher dispatcher = HttpSend.getInstance().getOkHttpClient().dispatcher();
        dispatcher.cancelAll();
        for (int i = 0; i < 200 && dispatcher.runningCallsCount() > 0; i++) {
            Thread.sleep(25);
        }
        Glide.tearDown();
    }

    /** Creates the activities the app started since the last call, as Android would, and returns them. */
    @SuppressWarnings("unchecked")
    public static List<Activity> startNext() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("outside intent: " + intent);
                continue;
            }
            started.add(start((Class<Activity>) Class.forName(component.getClassName()), intent));
        }
        return started;
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
