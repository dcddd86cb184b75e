package com.github.shadowsocks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dorvanix.VpnConnectedManager.State;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.database.Profile;

/**
 * Stand-in for the SSR VPN engine service (native ss-local and tun2socks over the VPN device), a
 * device this host does not have. A plain Service, not a VpnService: use(id) only reports the
 * states the engine would report, SUCCESS when the stored profile has a host and a port.
 */
public class ShadowsocksVpnService extends Service {
    private final RemoteCallbackList<IShadowsocksServiceCallback> callbacks = new RemoteCallbackList<>();
    private int state = State.STOP;

    private final IShadowsocksService.Stub binder = new IShadowsocksService.Stub() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public void registerCallback(IShadowsocksServiceCallback cb) {
            if (cb != null) callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IShadowsocksServiceCallback cb) {
            if (cb != null) callbacks.unregister(cb);
        }

        @Override
        public void use(int profileId) {
            if (profileId == -1) {
                changeState(State.STOPPING, null, null);
                changeState(State.STOP, null, null);
                return;
            }
            Profile profile = ShadowsocksApplication.app.profileManager.getProfile(profileId);
            String name = profile == null ? null : profile.name;
            changeState(State.CONNECTING, name, null);
            if (profile != null && !TextUtils.isEmpty(profile.host) && !TextUtils.isEmpty(profile.port)) {
                changeState(State.SUCCESS, name, null);
            } else {
                changeState(State.STOP, name, "節點資料不完整");
            }
        }
    };

    private synchronized void changeState(int s, String profileName, String msg) {
        state = s;
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).stateChanged(s, profileName, msg);
            } catch (RemoteException ignored) {
                // 回调方已死, RemoteCallbackList 会移除它
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        super.onDestroy();
    }
}
