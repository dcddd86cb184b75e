/*
 * Sends a fire-and-forget log record to the /extend_log action through the HttpSend money-box
 * client. Each record carries the current user id from ShadowsocksApplication,
 * Constants.EXTEND_SOURCE, fixed platform and app-name values, and the caller's scene, url_name
 * and attach.
 */
package com.hw.houwang.activity;

import android.content.Context;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.hw.houwang.http.HttpSend;
import com.hw.houwang.http.callback.MoneyBoxCallback;

import okhttp3.Headers;

import org.json.JSONObject;

public class MemberApi {
    /**
     * user_id is read from ShadowsocksApplication at call time, so a call made before it is set
     * sends whatever value is held then.
     */
    public static void extend_log(Context context,int scene,String url_name,String attach){
        HttpSend.postStringForMoneyBox(context)
                .url("https://proxy.example/api/v2")
                .action("/extend_log")
                .addInfoMapParam("user_id",ShadowsocksApplication.getUser_id())
                .addInfoMapParam("extend_source",Constants.EXTEND_SOURCE)
                .addInfoMapParam("platform",1)
                .addInfoMapParam("app_name","houwang")
                .addInfoMapParam("scene",scene)
                .addInfoMapParam("url_name",url_name)
                .addInfoMapParam("attach",attach)
                .buildRequestCall()
                .execute(new MoneyBoxCallback() {
                    // All four callbacks are empty, so network errors, login failures and server
                    // replies are all ignored and the caller never learns the outcome.
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onServerLoginHandleFail(int code, String msg, JSONObject object) {

                    }

                    @Override
                    public void onServerHandleSuccess(JSONObject object, Headers headers) {

                    }

                    @Override
                    public void onServerHandleFail(int code, String msg, JSONObject object) {

                    }

                });
    }

}
