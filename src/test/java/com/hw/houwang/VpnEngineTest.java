/*
 * Drives the VPN engine wrapper VpnConnectedManager, whose singleton is cleared by reflection
 * before each test so that every test builds a fresh one with its own listener and protocol type.
 * It covers a boot broadcast starting the stored profile, traffic callbacks from another thread
 * being handed to the main thread, a V2Ray node with encrypted fields going through its connect
 * and stop states, and the protocol type being fetched, stored and posted on EventBus. Every test
 * ends with AppHost.finish.
 */
package com.hw.houwang;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.dorvanix.VpnConnectedManager;
import com.dorvanix.VpnUtils;
import com.dorvanix.event.ProtocolTypeEvent;
import com.github.shadowsocks.BootReceiver;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.hw.houwang.bean.ServerInfoData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.dozen.dpreference.DPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VpnEngineTest {
    private Application app;
    private ProtocolTypeEvent posted;

    @Before
    public void setUp() throws Exception {
        ShadowsocksApplication.cleanApplication();
        ReflectionHelpers.setStaticField(VpnConnectedManager.class, "instance", null);
        app = AppHost.prepare();
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void bootStartsTheVpnWithTheStoredProfile() throws Exception {
        // Profile 12 is saved and then selected as the current profile, which the boot path must
        // start.
        Profile stored = new Profile();
        stored.id = 12;
        stored.server_id = 12;
        stored.host = "tw1.nodes.example";
        stored.port = "8388";
        ShadowsocksApplication.app.profileManager.createProfile(stored);
        ShadowsocksApplication.app.profileId(12);
        // Starting on boot is off by default, so it is switched on before the boot broadcast is
        // sent.
        assertFalse(BootReceiver.getEnabled(app));
        BootReceiver.setEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Binding and starting happen asynchronously, so isRunning is polled for up to 3000 ms
        // before the bound service's state must read SUCCESS.
        assertTrue(AppHost.until(() -> VpnConnectedManager.getInstance().isRunning(), 3000));
        assertEquals(VpnConnectedManager.State.SUCCESS, VpnConnectedManager.getInstance().getServiceBound().bgService.getState());
    }

    /** A listener that records what it is told, and for traffic whether it runs on the main thread. */
    private static VpnConnectedManager.ConnectListener recorder(List<String> seen) {
        return new VpnConnectedManager.ConnectListener() {
            public void initSuccess() {
                seen.add("init");
            }

            public void onConnecting() {
                seen.add("connecting");
            }

            public void onConnectSuccess() {
                seen.add("success");
            }

            public void onConnectFail() {
                seen.add("fail");
            }

            public void onConnectStop(String msg) {
                seen.add("stop");
            }

            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
                // Comparing loopers records whether the call was moved to the main thread or ran
                // on the caller's.
                seen.add("traffic " + txTotal + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
    }

    @Test
    public void ssrTrafficReachesTheListenerOnTheMainThread() throws Exception {
        // Copy-on-write because the list may be written from the thread that makes the engine
        // call.
        List<String> seen = new CopyOnWriteArrayList<>();
        VpnConnectedManager manager = VpnConnectedManager.getInstance();
        manager.setProtocolType(VpnConnectedManager.ProtocolType.SSR);
        manager.init(app);
        manager.setConnectListener(recorder(seen));
        AppHost.idle(0);
        // The manager's engine callback is taken by reflection and invoked from a separate thread,
        // as a binder call would arrive.
        IShadowsocksServiceCallback engine = ReflectionHelpers.getField(manager, "callback");
        Thread binder = new Thread(() -> {
            try {
                engine.trafficUpdated(1, 2, 3, 4);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        });
        binder.start();
        binder.join();
        AppHost.idle(0);
        // Only init and one traffic entry are expected: txTotal is 3 from the call (1, 2, 3, 4),
        // and true shows that it reached the listener on the main thread.
        assertEquals(Arrays.asList("init", "traffic 3 on main true"), seen);
    }

    /**
     * AES in CBC mode with PKCS5 padding and Base64 output; key and IV are the UTF-8 bytes of the
     * given strings, cut or zero-padded to 16 bytes by Arrays.copyOf.
     */
    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(Arrays.copyOf("YOUR_DECRYPT_KEY".getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf("YOUR_DECRYPT_IV".getBytes(StandardCharsets.UTF_8), 16)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void v2rayNodeIsDecryptedAndItsStatesDriveTheListener() throws Exception {
        // The connection fields go through encrypt, so the manager must decrypt them before it can
        // connect; Gson maps the JSON names onto ServerInfoData.
        JSONObject json = new JSONObject().put("server_id", 11).put("server_name", "香港 01").put("server_region", "香港")
                .put("address", encrypt("hk1.nodes.example")).put("port", encrypt("443"))
                .put("users_id", encrypt("6f1c2a4e-0d3b-4c55-9a7e-1b2c3d4e5f60")).put("user_alterId", encrypt("0"))
                .put("user_security", encrypt("auto")).put("user_network", encrypt("tcp"))
                .put("user_header_type", encrypt("none"));
        ServerInfoData node = new Gson().fromJson(json.toString(), ServerInfoData.class);
        List<String> seen = new ArrayList<>();
        VpnConnectedManager manager = VpnConnectedManager.getInstance();
        manager.setProtocolType(VpnConnectedManager.ProtocolType.V2RAY);
        manager.setConnectListener(recorder(seen));
        // The listener is set before init so that init's own report is seen; for V2Ray that is a
        // single stop, whereas the SSR test sees init.
        manager.init(app);
        AppHost.idle(500);
        assertEquals(Arrays.asList("stop"), seen);
        manager.connect(node);
        AppHost.idle(500);
        // Connecting must report connecting twice and then success, in that order.
        assertEquals(Arrays.asList("stop", "connecting", "connecting", "success"), seen);
        assertTrue(manager.isRunning());
        // The chosen node's name is stored under pref_v2ray_config_name in the preferences file
        // named after the package.
        assertEquals("香港 01", new DPreference(app, app.getPackageName() + "_preferences")
                .getPrefString("pref_v2ray_config_name", ""));
        manager.stop();
        AppHost.idle(500);
        assertEquals("stop", seen.get(seen.size() - 1));
        assertFalse(manager.isRunning());
    }

    @Test
    public void protocolTypeIsStoredAndPosted() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // The answer arrives asynchronously, so polling waits up to 15000 ms for the posted
            // event; unregistering in finally keeps this object from receiving events in later
            // tests.
            VpnUtils.getProtocolType(app);
            assertTrue(AppHost.until(() -> posted != null, 15000));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The same value 1 must be both posted and stored under protocol_type, and the request log
        // must show a /get_net_proto call.
        assertEquals(1, posted.protocolType);
        assertEquals(1, new SharedPreferencesUtils(app).getPreferenceValue("protocol_type", 0));
        assertFalse(AppHost.requests("/get_net_proto").isEmpty());
    }

    @Subscribe
    public void onProtocolType(ProtocolTypeEvent event) {
        posted = event;
    }
}
