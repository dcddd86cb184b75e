/*
 * Acts as a repeating poll that reschedules itself on each call, measures app and VPN time since
 * the dates stored in reportData, and saves that measurement as the abnormal-exit snapshot. When
 * the static counter reaches 30, the call sends the record to DurationService as a scheduled
 * upload (type 0) if a baseline existed, and stores it as the new reportData baseline. While
 * connected, each call also resends any record DurationService stored as type 2.
 */
package com.hw.houwang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.NetWorkUtils;
import com.github.shadowsocks.utils.PollingUtils;
import com.github.shadowsocks.utils.SharedPreferencesUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.bean.DurationData;
import com.hw.houwang.service.DurationService;
import com.dorvanix.VpnConnectedManager;
import com.dorvanix.event.ClearDurationEvent;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class BroadReceiver extends BroadcastReceiver {

    private SharedPreferencesUtils sharedPreferencesUtils;//sp数据存储
    /**
     * Shared by every instance in the process and starting at 0 in a new process; it is reset only
     * when it equals exactly 30.
     */
    public static int num=0;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferencesUtils=new SharedPreferencesUtils(context);
        num++;
        Log.d("BroadReceiver","调用了onReceive"+new Date()+"--num=="+num);
        if (StringUtils.isEmpty(ShadowsocksApplication.getUser_id())){//退出登录后
            EventBus.getDefault().post(new ClearDurationEvent());//通知清除时长统计
            return;
        }

        Date date=new Date();
        DurationData noNetworkErrorDura= (DurationData) sharedPreferencesUtils.getBean(context, "noNetworkErrorDura");
        // The type 2 record stays stored until DurationService clears it, so every connected poll
        // resends it until then.
        if (noNetworkErrorDura!=null&& NetWorkUtils.isConnected(context)&&noNetworkErrorDura.getType()==2) {
            //无网络时未上传的数据，网络可用后上传一次
            Intent intentService=DurationService.newIntent(context);
            intentService.putExtra("data",noNetworkErrorDura);
            context.startService(intentService);

        }

        DurationData durationData=new DurationData();


        // Without a stored reportData or end date nothing is measured, yet at 30 the block below
        // still saves an empty record dated now, which seeds the baseline.
        DurationData reportData= (DurationData) sharedPreferencesUtils.getBean(context, "reportData");
        if (reportData!=null) {
            Date useAppEndTimeDate=reportData.getUseAppEndTimeDate();
            if (useAppEndTimeDate!=null) {
                long useAppTimes=StringUtils.calDateDifferent(useAppEndTimeDate.getTime(),date.getTime());
                durationData.setAppDuration(useAppTimes);
                long useVpnTimes=0L;
                // VPN time is measured from the stored start date while the VPN runs and from the
                // stored end date otherwise, and a missing date gives 0. The matching date on the
                // new record is set to now, so the next interval begins here.
                if (VpnConnectedManager.getInstance().isRunning()){//正在运行则把开启时间取来计算
                    Date useVpnStarTimeDate=reportData.getUseVpnStarTimeDate();
                    if (useVpnStarTimeDate!=null){
                        useVpnTimes=StringUtils.calDateDifferent(useVpnStarTimeDate.getTime(),date.getTime());
                    }
                    durationData.setUseVpnStarTimeDate(date);
                }else {
                    Date useVpnEndTimeDate=reportData.getUseVpnEndTimeDate();
                    if (useVpnEndTimeDate!=null){
                        useVpnTimes=StringUtils.calDateDifferent(useVpnEndTimeDate.getTime(),date.getTime());
                    }
                    durationData.setUseVpnEndTimeDate(date);
                }
                durationData.setVpnDuration(useVpnTimes);
                durationData.setUserId(ShadowsocksApplication.getUser_id());
                durationData.setDate(StringUtils.getDate2String(date));
                durationData.setType(4);

                // Rewritten on every poll, so the latest type 4 snapshot is what remains stored if
                // the app stops before the next upload.
                sharedPreferencesUtils.putBean(context, "abnormalExitDura",durationData);

                if (30==num){//每30次轮询上传一次数据
                    durationData.setType(0);
                    Intent intentService=DurationService.newIntent(context);
                    intentService.putExtra("data",durationData);
                    context.startService(intentService);
                }
            }
        }


        if (30==num){//每30次轮询重置计数并保存本次数据
            num=0;
            durationData.setType(0);
            durationData.setUseAppEndTimeDate(date);
            sharedPreferencesUtils.putBean(context, "reportData",durationData);
        }



        //设置下一次轮询
        PollingUtils.startExactAgain(context, 10,
                BroadReceiver.class, PollingUtils.ACTION);

    }



}
