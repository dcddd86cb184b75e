/*
 * Checks that a record sent by MemberApi.extend_log reaches the server with the expected fields.
 */
package com.hw.houwang.activity;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.hw.houwang.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberApiTest {

    private static JSONObject logged(String attach) throws Exception {
        for (JSONObject r : AppHost.requests("/extend_log")) {
            if (attach.equals(r.getJSONObject("params").optString("attach"))) {
                return r;
            }
        }
        return null;
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void extendLogRecordArrives() throws Exception {
        ShadowsocksApplication.setUser_id("100101");
        // The nanoTime suffix makes attach unique, so logged finds this run's record and not an
        // older one for the same site.
        String attach = "t4-log-" + System.nanoTime();
        MemberApi.extend_log(AppHost.prepare(), 10, "t4-site", attach);
        assertTrue(AppHost.until(() -> {
            try {
                return logged(attach) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 15000));
        JSONObject r = logged(attach);
        JSONObject p = r.getJSONObject("params");
        // Besides the user id, scene and site passed in, the record carries the host, status 200,
        // and the fixed extend_source, platform and app_name values.
        assertEquals("proxy.example", r.getString("host"));
        assertEquals(200, r.getInt("code"));
        assertEquals("100101", p.getString("user_id"));
        assertEquals("10", p.getString("scene"));
        assertEquals("t4-site", p.getString("url_name"));
        assertEquals(Constants.EXTEND_SOURCE, p.getString("extend_source"));
        assertEquals("1", p.getString("platform"));
        assertEquals("houwang", p.getString("app_name"));
    }
}
