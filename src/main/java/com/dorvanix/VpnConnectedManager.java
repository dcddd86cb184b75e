/*
 * Drives one VPN connection through either a bound ShadowsocksR background service or a V2Ray
 * service, picked by protocolType, and reports progress to a single ConnectListener.
 * setProtocolType must come before init, because init reads it to either bind the SSR service and
 * attach the AIDL callback or register the V2Ray broadcast receiver. connect and stop dispatch on
 * the same type. State reports come back through the callback or the receiver, update
 * serviceStarted and are passed to the listener. destroy unbinds or unregisters, clears the
 * listener and handler and drops the singleton so the next getInstance starts from scratch.
 */
package com.dorvanix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.github.shadowsocks.ServiceBoundContext;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.utils.Encryptor;
import com.github.shadowsocks.utils.LogUtil;
import com.github.shadowsocks.utils.ToastUtils;
import com.hw.houwang.bean.ServerInfoData;
import com.v2ray.dto.AngConfig;
import com.v2ray.dto.EConfigType;
import com.v2ray.util.MessageUtil;
import com.v2ray.util.Utils;

import me.dozen.dpreference.DPreference;

public class VpnConnectedManager {
    private static final String TAG = VpnConnectedManager.class.getSimpleName();
    public static int curIndex = -1;
    private static VpnConnectedManager instance;
    public ServiceBoundContext mServiceBoundContext;
    public DPreference defaultDPreference;
    /**
     * -1 means not chosen yet; only ProtocolType.SSR (1) and V2RAY (2) select a branch in connect,
     * stop, registerVpnService and destroy, so with -1 those calls do nothing while init still
     * takes its SSR branch.
     */
    private int protocolType = -1;
    private Context mContext;
    /**
     * Changed only by reported service states, never by connect itself, so isRunning reflects the
     * last state the back end reported rather than the last request.
     */
    private boolean serviceStarted;
    private ConnectListener connectListener;
    /**
     * Created on the thread that first builds the singleton, so state callbacks posted through it
     * run on that thread's looper. destroy sets it to null, so an SSR state change arriving after
     * that would throw.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver mMsgReceive;

    // 节点数据的解密密钥与向量
    private static final String DECRYPT_KEY = "YOUR_DECRYPT_KEY";
    private static final String DECRYPT_IV = "YOUR_DECRYPT_IV";

    private VpnConnectedManager() {
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public int getProtocolType() {
        return protocolType;
    }

    /**
     * Double-checked creation. The field is not volatile, and destroy sets it to null, so the next
     * call builds a fresh manager with protocolType back at -1.
     */
    public static VpnConnectedManager getInstance() {
        if (instance == null) {
            synchronized (VpnConnectedManager.class) {
                if (instance == null) {
                    instance = new VpnConnectedManager();
                }
            }
        }
        return instance;
    }

    /**
     * The two checks only log and carry on, so an unset protocolType silently takes the SSR branch
     * below, and a null context still reaches getPackageName.
     */
    public void init(Context context) {
        if (protocolType == -1) {
            LogUtil.e(TAG, "请先设置协议类型 call method setProtocolType(VpnConnectedManager.ProtocolType)");
        }
        if (context == null) {
            LogUtil.e(TAG, "请参数错误 context 为null");
        }
        this.mContext = context;
        // A per-package preference store; connectToV2ray writes the chosen server name into it
        // under PREF_V2RAY_CONFIG_NAME.
        defaultDPreference = new DPreference(context, context.getPackageName() + "_preferences");
        if (protocolType == ProtocolType.V2RAY) {
            initV2ray();
        } else {
            initSSRProtocol();
        }
    }

    public boolean isRunning() {
        return serviceStarted;
    }

    /**
     * 初始化SSR
     */
    private void initSSRProtocol() {
        // Binding events are mapped onto the listener: a completed bind becomes initSuccess and a
        // lost bind becomes onConnectStop with no message.
        mServiceBoundContext = new ServiceBoundContext(mContext) {

            @Override
            protected void onServiceConnected() {
                LogUtil.e("vpn connect: onServiceConnected");
                if (connectListener != null) {
                    connectListener.initSuccess();
                }
            }

            @Override
            protected void onServiceDisconnected() {
                LogUtil.e("vpn connect: onServiceDisconnected");
                if (connectListener != null) {
                    connectListener.onConnectStop(null);
                }
            }

            @Override
            public void binderDied() {
                // When the remote process dies the binding is torn down, the application runs its
                // crash recovery, and the service is attached again, so the manager rebinds
                // without another init.
                detachService();
                ShadowsocksApplication.app.crashRecovery();
                attachService();
            }
        };

        // Always true right after the assignment above.
        if (mServiceBoundContext != null) {
            mServiceBoundContext.attachService(callback);
        }

        // Fires here only when the service is already bound; otherwise onServiceConnected fires it
        // once the binding completes, so a listener may connect from initSuccess.
        if (mServiceBoundContext != null && mServiceBoundContext.bgService != null && connectListener != null) {
            connectListener.initSuccess();
        }
    }

    public ServiceBoundContext getServiceBound() {
        return mServiceBoundContext;
    }

    /**
     * Only the SSR back end has a remote callback to register; V2Ray state arrives through the
     * receiver registered in initV2ray. Pair each call with unregisterVpnService.
     */
    public void registerVpnService() {
        if (protocolType == ProtocolType.SSR) {
            if (mServiceBoundContext != null) {
                mServiceBoundContext.registerCallback();
            }
        }
    }

    public void unregisterVpnService() {
        if (protocolType == ProtocolType.SSR) {
            if (mServiceBoundContext != null) {
                mServiceBoundContext.unregisterCallback();
            }
        }
    }


    /**
     * For SSR, state and traffic callbacks are posted through the handler, so they run on the
     * looper of the thread that built the singleton; V2Ray callbacks run wherever the broadcast
     * receiver is dispatched.
     */
    public interface ConnectListener {

        void initSuccess();

        void onConnecting();

        void onConnectSuccess();

        void onConnectFail();

        void onConnectStop(String msg);

        void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal);
    }

    /**
     * The remote service calls these methods on a binder thread, which the log line shows; each
     * call is re-posted to the handler so serviceStarted and the listener are touched only on the
     * handler's thread.
     */
    private IShadowsocksServiceCallback.Stub callback = new IShadowsocksServiceCallback.Stub() {

        @Override
        public void stateChanged(int state, String profileName, String msg) throws RemoteException {
            // msg 失败原因

            LogUtil.e(TAG, "connect state: " + state + " " + profileName + "  is main thread " + (Looper.myLooper() == Looper.getMainLooper()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case State.CONNECTING:
                            // CONNECTING clears the flag, so for SSR isRunning turns true only
                            // after SUCCESS; State.STOPPING and any other value fall to default
                            // and change nothing.
                            serviceStarted = false;
                            if (connectListener != null) {
                                connectListener.onConnecting();
                            }
                            break;
                        case State.SUCCESS:
                            serviceStarted = true;
                            if (connectListener != null) {
                                connectListener.onConnectSuccess();
                            }
                            break;
                        case State.STOP:
                            serviceStarted = false;
                            if (connectListener != null) {
                                connectListener.onConnectStop(msg);
                            }
                            break;
                        default:
                    }
                }
            });
        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {
            // Posted like the state changes, so the listener runs on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectListener != null) {
                        connectListener.trafficUpdated(txRate, rxRate, txTotal, rxTotal);
                    }
                }
            });
        }
    };

    /**
     * 注册广播 监听V2ray
     */
    private void initV2ray() {
        // The null check makes a repeated init a no-op, so the receiver is registered once and the
        // start message below is sent once.
        if (mMsgReceive == null) {
            mMsgReceive = new ReceiveMessageHandler();
            IntentFilter filter = new IntentFilter("com.v2ray.ang.action.activity");
            // The overload with an export flag exists from API 33; RECEIVER_NOT_EXPORTED limits
            // the receiver to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mMsgReceive, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mMsgReceive, filter);
            }
            MessageUtil.sendMsg2Service(mContext, 1, "");
        }

    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }


    // 停止连接
    public void stop() {
        // Passing -1 to use asks the bound service to drop the current profile; if bgService is
        // still null because the bind has not finished, the resulting exception is caught and only
        // printed.
        if (protocolType == ProtocolType.SSR) {
            try {
                if (mServiceBoundContext != null)
                    mServiceBoundContext.bgService.use(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (protocolType == ProtocolType.V2RAY) {
            Utils.stopVService(mContext);
        }
    }

    // 开始连接
    public void connect(ServerInfoData vpnInfoData) {
        // vpnInfoData is used only by the V2Ray path; SSR connects with the application's
        // currently selected profile id.
        if (protocolType == ProtocolType.SSR) {
            connectToSSR();
        } else if (protocolType == ProtocolType.V2RAY) {
            connectToV2ray(vpnInfoData);
        }
    }

    // 通过BG 开启SSR
    private void connectToSSR() {
        try {
            if (mServiceBoundContext != null) {
                // onConnecting is reported only when a profile is selected, yet use is still
                // called with -1 otherwise; any exception from the remote call is turned into
                // onConnectFail.
                if (ShadowsocksApplication.app.profileId() != -1 && connectListener != null) {
                    connectListener.onConnecting();
                }
                mServiceBoundContext.bgService.use(ShadowsocksApplication.app.profileId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (connectListener != null) {
                connectListener.onConnectFail();
            }
        }
    }

    /**
     * 构建V2ray配置文件
     *
     * @param vpnInfoData vpn信息
     */
    private void connectToV2ray(ServerInfoData vpnInfoData) {
        // A missing node returns before onConnecting, so the listener gets no callback at all in
        // this case.
        if (vpnInfoData == null) {
            ToastUtils.showLong("没有找到节点");
            return;
        }

        if (connectListener != null) {
            connectListener.onConnecting();
        }

        // 在V2ray 启动前 配置好数据
        AngConfig.VmessBean configNode = new AngConfig.VmessBean();
        // Port and alterId go through Integer.parseInt, so decrypted text that is not a number
        // throws NumberFormatException here, after onConnecting was already reported and with no
        // onConnectFail.
        configNode.setAddress(Encryptor.decrypt(DECRYPT_KEY, DECRYPT_IV, vpnInfoData.getAddress()));
        configNode.setPort(Integer.parseInt(Encryptor.decrypt(DECRYPT_KEY, DECRYPT_IV, vpnInfoData.getPort())));
        configNode.setId(Encryptor.decrypt(DECRYPT_KEY, DECRYPT_IV, vpnInfoData.getUsers_id()));
        configNode.setAlterId(Integer.parseInt(Encryptor.decrypt(DECRYPT_KEY, DECRYPT_IV, vpnInfoData.getUser_alterId())));
        String userSecurity = Encryptor.decrypt(DECRYPT_KEY, DECRYPT_IV, vpnInfoData.getUser_security());
        // An empty or null decrypted security value falls back to "auto".
        if (TextUtils.isEmpty(userSecurity)) {
            userSecurity = "auto";
        }
        configNode.setSecurity(userSecurity);
        configNode.setNetwork(Encryptor.decrypt(DECRYPT_KEY, DECRYPT_IV, vpnInfoData.getUser_network()));
        configNode.setConfigType(EConfigType.VMESS.getValue());
        // A new guid is generated on every connect, so repeated connects never reuse an earlier
        // node identity.
        configNode.setGuid(Utils.INSTANCE.getUuid());
        configNode.setRemarks(vpnInfoData.getServer_region());

        configNode.setHeaderType(Encryptor.decrypt(DECRYPT_KEY, DECRYPT_IV, vpnInfoData.getUser_header_type()));
        configNode.setConfigVersion(2);
        // 默认值
        configNode.setStreamSecurity("none");
        // The server name is saved before the service starts, so it is already stored when the
        // service reads its configuration.
        defaultDPreference.setPrefString(PREF_V2RAY_CONFIG_NAME, vpnInfoData.getServer_name());
        Utils.startVService(mContext, configNode);
    }


    /**
     * 动态注册V2Ray Vpn的 广播 监听VPN 状态
     */
    private class ReceiveMessageHandler extends BroadcastReceiver {

        public ReceiveMessageHandler() {
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing key reads as 0 and falls to default, so such broadcasts are ignored.
            // Unlike SSR CONNECTING, code 11 sets serviceStarted to true while still connecting.
            int key = intent.getIntExtra("key", 0);
            Log.e(TAG, "v2ray state: " + key);
            switch (key) {
                case 11:
                    // V2ray 服务正在启动中
                    serviceStarted = true;
                    if (connectListener != null) {
                        connectListener.onConnecting();
                    }
                    break;
                case 12:
                    serviceStarted = false;
                    if (connectListener != null) {
                        connectListener.onConnectFail();
                    }
                    break;
                case 31:
                    // V2ray 启动成功
                    serviceStarted = true;
                    if (connectListener != null) {
                        connectListener.onConnectSuccess();
                    }
                    break;
                case 32:
                    // V2ray 启动失败
                    serviceStarted = false;
                    if (connectListener != null) {
                        connectListener.onConnectFail();
                    }
                    // Only code 32 shows a toast; code 12 reports onConnectFail silently.
                    ToastUtils.showShort("連接失敗，請稍後重試");
                    break;
                case 41:
                    // V2ray 已停止
                    serviceStarted = false;
                    if (connectListener != null) {
                        connectListener.onConnectStop(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static final String PREF_V2RAY_CONFIG_NAME = "pref_v2ray_config_name";

    // 销毁时调用
    public void destroy() {
        if (protocolType == ProtocolType.SSR) {
            if (mServiceBoundContext != null) {
                mServiceBoundContext.detachService();
            }
        } else if (protocolType == ProtocolType.V2RAY) {
            if (mMsgReceive != null) {
                mContext.unregisterReceiver(mMsgReceive);
            }
        }
        handler = null;
        connectListener = null;
        instance = null;
    }

    /**
     * ================================常量Constant ==========================================
     */

    // 协议类型
    public static class ProtocolType {
        // shadowsocksR
        public static final int SSR = 1;
        // v2ray
        public static final int V2RAY = 2;
    }

    // 连接状态
    public static class State {
        /**
         * Connecting state.
         */
        public static final int CONNECTING = 1;
        /**
         * Connected state.
         */
        public static final int SUCCESS = 2;
        /**
         * Stopping state.
         */
        public static final int STOPPING = 3;
        /**
         * Stopped state.
         */
        public static final int STOP = 4;
    }
}
