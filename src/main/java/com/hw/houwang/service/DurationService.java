/*
 * Sends one duration record per intent to the report endpoint on the IntentService worker thread,
 * then updates the shared-preference records that BroadReceiver reads. The record's type tells
 * where it came from: 0 is a scheduled upload, 1 and 2 are earlier failures stored in errorDura
 * and noNetworkErrorDura, and 4 is the abnormal-exit snapshot. Each callback uses that type to
 * decide which stored record to clear, merge into or replace. After a scheduled upload, every
 * outcome except a login failure zeroes the same object and saves it as the new reportData
 * baseline.
 */
package com.hw.houwang.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.NetWorkUtils;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.hw.houwang.bean.DurationData;
import com.hw.houwang.http.HttpSend;
import com.hw.houwang.http.callback.MoneyBoxCallback;
import com.dorvanix.VpnConnectedManager;
import com.dorvanix.event.ClearDurationEvent;

import java.util.Date;

import javax.annotation.Nullable;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * <p>上报使用时长，onHandleIntent在IntentService的工作线程中执行。</p>
 */
public class DurationService extends IntentService {

    private static final String TAG = "DurationService";

    /**
     * Adds the durations from a previously stored failed record into the given one, so repeated
     * failures accumulate. A null record leaves the given values unchanged.
     */
    private void getDurationData(DurationData durationData, DurationData data){
        if (data!=null){
            long oldAppDura=durationData.getAppDuration();
            long oldVpnDura=durationData.getVpnDuration();
            // Example: a failed upload of 40 app and 10 VPN merged with a stored record of 100 and
            // 20 leaves 140 and 30 on this record, which then replaces the stored one.
            durationData.setAppDuration(oldAppDura+data.getAppDuration());
            durationData.setVpnDuration(oldVpnDura+data.getVpnDuration());
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Each intent keeps its own record, context and preferences for its async callbacks, so a
        // later intent cannot change them before an earlier callback runs.
        final DurationData durationData= (DurationData) intent.getSerializableExtra("data");
        // Without this extra nothing is sent and no stored record changes.
        if (durationData==null){
            return;
        }
        final Context context=getApplicationContext();
        final SharedPreferencesUtils sharedPreferencesUtils=new SharedPreferencesUtils(getApplicationContext());

        // The token is read when the request is built, and report_type is sent as 0 for every
        // record type; only the user id, durations and date come from the record.
        HttpSend.postStringForMoneyBox(getApplicationContext())
                .url("https://report-proxy.example/api/v2")
                .action("/report_data")
                .addHeader("Authorization",ShadowsocksApplication.getAccess_token())
                .addInfoMapParam("user_id", durationData.getUserId())
                .addInfoMapParam("report_type",0)
                .addInfoMapParam("extend_source", Constants.EXTEND_SOURCE)
                .addInfoMapParam("platform",1)
                .addInfoMapParam("app_name","houwang")
                .addInfoMapParam("app_duration",durationData.getAppDuration())
                .addInfoMapParam("vpn_duration",durationData.getVpnDuration())
                .addInfoMapParam("date",durationData.getDate())
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {
                    @Override
                    public void onError(Exception e) {
                        // Failures of resent records (types 1 to 4) change nothing, so they stay
                        // stored; a type 2 record is then resent by BroadReceiver on its next
                        // connected poll.
                        if (durationData.getType()==0) {//只处理定时上报的数据
                            // Server failure with a network connection accumulates into errorDura
                            // as type 1; MainActivity.initDuration resends it.
                            if (NetWorkUtils.isConnected(context)) {//网络正常，但是服务器挂了或异常
                                // The type is set before merging, so the merged total is stored as
                                // type 1.
                                durationData.setType(1);
                                DurationData errorDuration= (DurationData) sharedPreferencesUtils.getBean(context,"errorDura");
                                getDurationData(durationData,errorDuration);//读取错误数据进行累加
                                sharedPreferencesUtils.putBean(context,"errorDura",durationData);
                            }else{
                                // Type 2 is the value BroadReceiver checks before resending.
                                durationData.setType(2);//没有网络,存储sp 网络可用时上传
                                DurationData noNetworkErrorDura= (DurationData) sharedPreferencesUtils.getBean(context,"noNetworkErrorDura");
                                getDurationData(durationData,noNetworkErrorDura);
                                sharedPreferencesUtils.putBean(context,"noNetworkErrorDura",durationData);
                            }
                            // The failed durations are now kept in errorDura or
                            // noNetworkErrorDura, so this object is reset to zero before it is
                            // saved as reportData below.
                            durationData.setAppDuration(0L);
                            durationData.setVpnDuration(0L);
                            durationData.setReport(true);
                            // While the VPN is stopped both VPN dates are cleared, so
                            // BroadReceiver finds no VPN date and counts 0 VPN time for its next
                            // interval instead of measuring from an old date.
                            if (!VpnConnectedManager.getInstance().isRunning()){
                                durationData.setUseVpnStarTimeDate(null);
                                durationData.setUseVpnEndTimeDate(null);
                            }
                            // Keeps the app end date already stored in reportData so app time
                            // keeps counting from that point; the current time is used only when
                            // none is stored.
                            DurationData reportData= (DurationData) sharedPreferencesUtils.getBean(context,"reportData");
                            if (reportData!=null&&reportData.getUseAppEndTimeDate()!=null){
                                durationData.setUseAppEndTimeDate(reportData.getUseAppEndTimeDate());
                            }else {
                                durationData.setUseAppEndTimeDate(new Date());
                            }

                            sharedPreferencesUtils.putBean(context,"reportData",durationData);
                        }

                    }

                    @Override
                    public void onServerHandleFail(int code, String message, JSONObject dataJson) {
                        // A server-side rejection counts as handled, so the pending records are
                        // discarded rather than retried. Only a rejected scheduled upload (type 0)
                        // becomes the new reportData; a resent record keeps its own stale dates.
                        sharedPreferencesUtils.putBean(context,"abnormalExitDura",new DurationData());
                        sharedPreferencesUtils.putBean(context,"errorDura",new DurationData());
                        // noNetworkErrorDura is emptied only when the rejected record came from
                        // it, while errorDura and abnormalExitDura are emptied for every type.
                        if (durationData.getType()==2){
                            sharedPreferencesUtils.putBean(context,"noNetworkErrorDura",new DurationData());
                        }
                        if (durationData.getType()!=0){
                            return;
                        }
                        // Same baseline reset as onError applies to a failed scheduled upload.
                        durationData.setAppDuration(0L);
                        durationData.setVpnDuration(0L);
                        durationData.setReport(true);
                        if (!VpnConnectedManager.getInstance().isRunning()){
                            durationData.setUseVpnStarTimeDate(null);
                            durationData.setUseVpnEndTimeDate(null);
                        }
                        DurationData reportData= (DurationData) sharedPreferencesUtils.getBean(context,"reportData");
                        if (reportData!=null&&reportData.getUseAppEndTimeDate()!=null){
                            durationData.setUseAppEndTimeDate(reportData.getUseAppEndTimeDate());
                        }else {
                            durationData.setUseAppEndTimeDate(new Date());
                        }

                        sharedPreferencesUtils.putBean(context,"reportData",durationData);
                    }

                    @Override
                    public void onServerLoginHandleFail(int code, String message, JSONObject dataJson) {
                        if (VpnConnectedManager.getInstance().isRunning()) {//登录失效，VPN停止
                            VpnConnectedManager.getInstance().stop();
                        }

                        ShadowsocksApplication.cleanApplication();
                        EventBus.getDefault().post(new ClearDurationEvent());//通知清除时长统计

                        // Unlike the other outcomes, reportData receives the record with its
                        // durations and dates unchanged, and noNetworkErrorDura is left as it is.
                        sharedPreferencesUtils.putBean(context,"reportData",durationData);
                        sharedPreferencesUtils.putBean(context,"abnormalExitDura",new DurationData());
                        sharedPreferencesUtils.putBean(context,"errorDura",new DurationData());
                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject dataJson, Headers headers) {
                        // Success clears only the store the record came from; type 3 is handled
                        // like type 1 and clears errorDura, and any other value changes nothing.
                        int type=durationData.getType();
                        if (type==0){
                            // The snapshot is covered by this upload, so it is emptied before the
                            // same baseline reset used in onError.
                            sharedPreferencesUtils.putBean(context,"abnormalExitDura",new DurationData());
                            durationData.setAppDuration(0L);
                            durationData.setVpnDuration(0L);
                            durationData.setReport(true);
                            if (!VpnConnectedManager.getInstance().isRunning()){
                                durationData.setUseVpnStarTimeDate(null);
                                durationData.setUseVpnEndTimeDate(null);
                            }
                         DurationData reportData= (DurationData) sharedPreferencesUtils.getBean(context,"reportData");
                         if (reportData!=null&&reportData.getUseAppEndTimeDate()!=null){
                             durationData.setUseAppEndTimeDate(reportData.getUseAppEndTimeDate());
                         }else {
                             durationData.setUseAppEndTimeDate(new Date());
                         }

                         sharedPreferencesUtils.putBean(context,"reportData",durationData);
                        }else if (type==1){//原来是服务器错误，服务器恢复了
                            sharedPreferencesUtils.putBean(context,"errorDura",new DurationData());
                        }else if (type==2){//原来是没有网络，后来网络和服务器正常了
                            sharedPreferencesUtils.putBean(context,"noNetworkErrorDura",new DurationData());
                        }else if (type==3){
                            sharedPreferencesUtils.putBean(context,"errorDura",new DurationData());
                        }else if (type==4){//异常退出数据上报成功
                            sharedPreferencesUtils.putBean(context,"abnormalExitDura",new DurationData());
                        }
                    }
                });
    }

    /**
     * Returns an intent with no extras; callers add the DurationData under "data".
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, DurationService.class);
    }


    /**
     * The name passed to super names the IntentService worker thread.
     */
    public DurationService() {
        super("DurationService");
    }
}
