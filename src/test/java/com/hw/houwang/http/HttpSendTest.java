/*
 * Sends each HttpSend request builder to the server that AppHost provides and records which
 * MoneyBoxCallback outcome fired in a Result. run executes a call, waits up to 15 s for Result.how
 * to be set, and asserts the callback ran on the main looper. methodOf reads the server's
 * /extend_log request log back to check the HTTP verb each builder sent, matched by a scene id
 * unique to the run. The host-name verifier and DNS changed on the shared HttpSend instance are
 * put back in a finally block.
 */
package com.hw.houwang.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.hw.houwang.AppHost;
import com.hw.houwang.http.callback.MoneyBoxCallback;
import com.hw.houwang.http.request.RequestCall;
import com.hw.houwang.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.internal.tls.OkHostnameVerifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpSendTest {
    /**
     * Every /extend_log request goes to this URL, which is why methodOf searches the log for
     * "/extend_log".
     */
    private static final String URL = "https://proxy.example/api/v2/extend_log";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        activity = AppHost.start(Activity.class, new Intent());
    }

    /**
     * Each callback funnels into done. Waiters poll for how to become non-null, so it is assigned
     * after code, msg and onMain.
     */
    static class Result extends MoneyBoxCallback {
        String how;
        int code;
        String msg;
        Exception error;
        float progress;
        boolean onMain;

        @Override
        public void onServerHandleSuccess(JSONObject obj, Headers headers) {
            // optInt and optString fall back to 0 and "" when the body lacks code or msg.
            done("success", obj.optInt("code"), obj.optString("msg"));
        }

        @Override
        public void onServerHandleFail(int code, String msg, JSONObject obj) {
            done("fail", code, msg);
        }

        @Override
        public void onServerLoginHandleFail(int code, String msg, JSONObject obj) {
            done("login", code, msg);
        }

        @Override
        public void onError(Exception e) {
            // On error the exception is kept for type checks, and code and msg are recorded as 0
            // and null.
            error = e;
            done("error", 0, null);
        }

        @Override
        public void inProgress(float progress, long total) {
            // Keeps only the latest report, so the file upload test can require the final value to
            // be exactly 1.
            this.progress = progress;
        }

        private void done(String how, int code, String msg) {
            this.code = code;
            this.msg = msg;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.how = how;
        }
    }

    /**
     * If the 15 s wait runs out, how is still null and onMain is still false, so the assertTrue
     * below fails instead of returning an empty result.
     */
    private static Result run(RequestCall call) throws InterruptedException {
        Result result = new Result();
        call.execute(result);
        AppHost.until(() -> result.how != null, 15000);
        assertTrue(result.onMain);
        return result;
    }

    /** The method the server logged for the request whose scene was this id. */
    private static String methodOf(String scene) throws IOException, JSONException {
        for (JSONObject r : AppHost.requests("/extend_log")) {
            if (scene.equals(r.getJSONObject("params").optString("scene"))) {
                return r.getString("method");
            }
        }
        return null;
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void eachRequestReachesServerAndCallback() throws Exception {
        // nanoTime makes the scene prefix unique, so log entries from earlier runs never match
        // this run's ids.
        String id = "t4-" + System.nanoTime() + "-";
        File upload = new File(activity.getCacheDir(), "upload.txt");
        // The file body is "scene=<id>file", which is how the postFile request carries the "file"
        // scene checked below.
        Files.write(upload.toPath(), ("scene=" + id + "file").getBytes(StandardCharsets.UTF_8));

        // The scene value contains a space, '&', '=' and a non-ASCII character, so methodOf only
        // finds it if the query was encoded and decoded back to exactly this string.
        RequestCall get = HttpSend.get(activity).url(URL).addParam("scene", id + "get a&b=香").showLoadingDialog(true).buildRequestCall();
        Result result = new Result();
        get.execute(result);
        // The loading dialog has to be showing right after execute and gone once the callback has
        // run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertTrue(AppHost.until(() -> result.how != null, 15000));
        assertEquals("success", result.how);
        assertFalse(loading.isShowing());
        assertEquals("GET", methodOf(id + "get a&b=香"));

        assertEquals("success", run(HttpSend.post(activity).url(URL).addParam("scene", id + "post").buildRequestCall()).how);
        assertEquals("success", run(HttpSend.post(activity).url(URL).addParam("scene", id + "multipart")
                .addFile("pic", "upload.txt", upload).buildRequestCall()).how);
        assertEquals("success", run(HttpSend.postString(activity).url(URL).content("scene=" + id + "string").buildRequestCall()).how);
        Result file = run(HttpSend.postFile(activity).url(URL).file(upload).callbackUploadProgress(true).buildRequestCall());
        assertEquals("success", file.how);
        assertEquals(1f, file.progress, 0f);
        assertEquals("success", run(HttpSend.put(activity).url(URL).content("scene=" + id + "put").buildRequestCall()).how);
        assertEquals("success", run(HttpSend.patch(activity).url(URL).content("scene=" + id + "patch").buildRequestCall()).how);
        assertEquals("success", run(HttpSend.delete(activity).url(URL).content("scene=" + id + "delete").buildRequestCall()).how);
        // The HEAD request still reaches the server, where it is logged as HEAD, but its callback
        // ends in onError.
        assertEquals("error", run(HttpSend.head(activity).url(URL + "?scene=" + id + "head").buildRequestCall()).how);
        String[][] expected = {{"post", "POST"}, {"multipart", "POST"}, {"string", "POST"}, {"file", "POST"},
                {"put", "PUT"}, {"patch", "PATCH"}, {"delete", "DELETE"}, {"head", "HEAD"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], methodOf(id + e[0]));
        }

        Result cancelled = new Result();
        // Tagging the call with id lets cancelRequest(id) abort it, and the cancelled call reports
        // an IOException through onError.
        HttpSend.get(activity).url(URL).addParam("scene", id + "cancel").tag(id).buildRequestCall().execute(cancelled);
        HttpSend.getInstance().cancelRequest(id);
        assertTrue(AppHost.until(() -> cancelled.how != null, 15000));
        assertTrue(cancelled.error instanceof IOException);

        List<String> verified = new ArrayList<>();
        List<String> resolved = new ArrayList<>();
        // Loads a certificate from the directory that holds the JVM trust store named by
        // javax.net.ssl.trustStore.
        File crt = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "standin.crt");
        try {
            HttpSend.getInstance().setCertificates(new FileInputStream(crt));
            // List.add returns true, so the host is recorded and the && still goes on to OkHttp's
            // default verifier.
            HttpSend.getInstance().setHostNameVerifier((host, session) -> verified.add(host) && OkHostnameVerifier.INSTANCE.verify(host, session));
            HttpSend.getInstance().setDns(host -> {
                resolved.add(host);
                return Dns.SYSTEM.lookup(host);
            });
            // Passes only if the request succeeds with the custom certificate, verifier and DNS,
            // and both hooks saw the URL's host.
            assertEquals("success", run(HttpSend.get(activity).url(URL).addParam("scene", id + "custom").buildRequestCall()).how);
        } finally {
            HttpSend.getInstance().setHostNameVerifier(OkHostnameVerifier.INSTANCE);
            HttpSend.getInstance().setDns(Dns.SYSTEM);
        }
        assertTrue(verified.contains("proxy.example"));
        assertTrue(resolved.contains("proxy.example"));
    }

    @Test
    public void responseCodesReachTheirCallbacks() throws Exception {
        // An unknown token sends /get_user_info to the login callback with CODE_LOGIN_FAIL and the
        // server's message, and an unknown action goes to onServerHandleFail with code 404.
        Result login = run(HttpSend.postStringForMoneyBox(activity).url("https://gateway.example/api/v2").action("/get_user_info")
                .addHeader("Authorization", "t4-unknown-token").buildRequestCall());
        assertEquals("login", login.how);
        assertEquals(MoneyBoxCallback.CODE_LOGIN_FAIL, login.code);
        assertEquals("登入已失效，請重新登入", login.msg);

        Result other = run(HttpSend.postStringForMoneyBox(activity).url("https://gateway.example/api/v2").action("/t4_unknown").buildRequestCall());
        assertEquals("fail", other.how);
        assertEquals(404, other.code);

        // Unlike the answers above, an HTTP 404 on a plain GET and a body that is not JSON both
        // end in onError, with "HTTP 404" and a JSONException.
        Result httpError = run(HttpSend.get(activity).url("https://gateway.example/files/t4-missing.png").buildRequestCall());
        assertEquals("error", httpError.how);
        assertEquals("HTTP 404", httpError.error.getMessage());

        Result notJson = run(HttpSend.get(activity).url("https://gateway.example/files/ad.png").buildRequestCall());
        assertEquals("error", notJson.how);
        assertTrue(notJson.error instanceof JSONException);
    }
}
