/*
 * Binds to ShadowsocksVpnService, keeps its AIDL proxy in bgService and registers one status
 * callback once that proxy exists. attachService stores the callback and binds. The connection
 * then links a death watcher, builds the proxy, registers the callback and calls the subclass
 * hook, in that order. detachService undoes these steps but keeps the callback for the next
 * attach. Subclasses supply the two hooks. Because the class implements DeathRecipient without
 * binderDied, subclasses must supply that method too.
 */
package com.github.shadowsocks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.utils.VayLog;

/**
 * 绑定 VPN 服务, 持有 bgService 并登记状态回调
 */
public abstract class ServiceBoundContext implements IBinder.DeathRecipient {
    private static final String TAG = "ServiceBoundContext";

    /**
     * Null whenever not bound. It is set in the connection callback and cleared on disconnect and
     * on detach.
     */
    public IShadowsocksService bgService;
    private final Context context;
    /**
     * The raw binder is kept so detachService can unlink the death recipient.
     */
    private IBinder binder;
    private IShadowsocksServiceCallback callback;
    /**
     * Prevents registering the same callback twice, and prevents unregistering one that was never
     * registered.
     */
    private boolean callbackRegistered;
    private ServiceConnection connection;

    public ServiceBoundContext(Context context) {
        this.context = context;
    }

    protected abstract void onServiceConnected();

    protected abstract void onServiceDisconnected();

    public void registerCallback() {
        // Does nothing until both the proxy and a callback exist. onServiceConnected calls it
        // again, so an early call is simply retried once bound.
        if (bgService != null && callback != null && !callbackRegistered) {
            try {
                bgService.registerCallback(callback);
                callbackRegistered = true;
            } catch (RemoteException e) {
                VayLog.e(TAG, "registerCallback", e);
            }
        }
    }

    public void unregisterCallback() {
        if (bgService != null && callback != null && callbackRegistered) {
            try {
                bgService.unregisterCallback(callback);
            } catch (RemoteException e) {
                VayLog.e(TAG, "unregisterCallback", e);
            }
        }
        // Cleared even when the remote call fails, so the next connection registers again.
        callbackRegistered = false;
    }

    public void attachService() {
        attachService(callback);
    }

    public void attachService(IShadowsocksServiceCallback callback) {
        this.callback = callback;
        // If already bound, only the stored callback changes and no new bind happens.
        if (bgService == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    binder = service;
                    try {
                        // A linkToDeath failure is only logged, and binding proceeds without a
                        // death watcher.
                        service.linkToDeath(ServiceBoundContext.this, 0);
                    } catch (RemoteException e) {
                        VayLog.e(TAG, "linkToDeath", e);
                    }
                    bgService = IShadowsocksService.Stub.asInterface(service);
                    // Registration needs bgService, which is set on the line before. The hook runs
                    // last so the subclass sees a live proxy with its callback in place.
                    registerCallback();
                    ServiceBoundContext.this.onServiceConnected();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Runs while bgService is still non-null, which unregisterCallback checks. The
                    // hook also sees the old proxy before it is cleared.
                    unregisterCallback();
                    ServiceBoundContext.this.onServiceDisconnected();
                    bgService = null;
                    binder = null;
                }
            };
            // BIND_AUTO_CREATE starts the service if it is not already running.
            context.bindService(new Intent(context, ShadowsocksVpnService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 解绑服务; 回调保留, 再次 attachService() 时重新登记
     */
    public void detachService() {
        unregisterCallback();
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        if (binder != null) {
            // Stops death notifications for a binder this object no longer uses.
            binder.unlinkToDeath(this, 0);
            binder = null;
        }
        bgService = null;
    }
}
