/*
 * Runs WXEntryActivity under Robolectric with an intent shaped like WeChat's reply to a share,
 * then checks that a successful share is reported exactly once for a fresh user and that the
 * activity finishes itself. The test sets a user id that is unique to the run and packs an ERR_OK
 * SendMessageToWX.Resp into the intent. It adds the SDK's token, content, version, package and
 * CHECK_SUM extras, starts the activity through AppHost, and then counts the /extend_log requests
 * that AppHost records. AppHost.finish runs after each test.
 */
package com.hw.houwang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.github.shadowsocks.ShadowsocksApplication;
import com.hw.houwang.AppHost;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Counts recorded /extend_log requests whose params carry the share-success attach text, scene
     * "12" and the given user id. optString gives an empty string for a missing key, so a request
     * lacking any of the three never matches the non-empty values compared here.
     */
    private static int shareLogs(String userId) throws Exception {
        int n = 0;
        for (JSONObject r : AppHost.requests("/extend_log")) {
            JSONObject p = r.getJSONObject("params");
            if ("微信分享成功".equals(p.optString("attach")) && "12".equals(p.optString("scene")) && userId.equals(p.optString("user_id"))) {
                n++;
            }
        }
        return n;
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void sharedOkIsLoggedAndCloses() throws Exception {
        // The nanoTime suffix makes the id unique to this run, so share logs from earlier runs
        // carry other ids and are not counted; the count can then be required to be exactly 1.
        String userId = "t4wx" + System.nanoTime();
        ShadowsocksApplication.setUser_id(userId);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        // toBundle writes the response fields, errCode among them, into the extras that go on the
        // intent below.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 638058496;
        // The CHECK_SUM extra is built from the same content, sdkVersion and package values passed
        // in the other extras, so changing one of them means passing the new value in both places.
        Intent intent = new Intent(AppHost.prepare(), WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, sdkVersion)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));

        WXEntryActivity activity = AppHost.start(WXEntryActivity.class, intent);

        // The activity is checked right after start returns, so it has to finish while it handles
        // this intent, not later.
        assertTrue(activity.isFinishing());
        // AppHost.until gets the count check as a lambda with 15000 as its limit. shareLogs throws
        // checked exceptions, which the lambda rethrows unchecked. More than one matching log
        // fails the check just as none does.
        assertTrue(AppHost.until(() -> {
            try {
                return shareLogs(userId) == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 15000));
    }
}
