/*
 * Provides one lazily created, process-wide OkHttpClient and main-thread Handler, plus static
 * factories returning builders for GET, form POST, string POST, file POST and other HTTP methods.
 * The client keeps cookies in a MemoryCookieStore and uses 20-second connect, write and read
 * timeouts. The certificate, hostname verifier and DNS setters replace mOkHttpClient with a client
 * derived through newBuilder, so they affect only clients fetched afterwards, while calls already
 * built keep the client they started on.
 */
package com.hw.houwang.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hw.houwang.http.builder.GetBuilder;
import com.hw.houwang.http.builder.OtherRequestBuilder;
import com.hw.houwang.http.builder.PostFileBuilder;
import com.hw.houwang.http.builder.PostFormBuilder;
import com.hw.houwang.http.builder.PostStringBuilder;
import com.hw.houwang.http.builder.PostStringBuilderForMoneyBox;
import com.hw.houwang.http.cookie.CookieJarImpl;
import com.hw.houwang.http.cookie.store.MemoryCookieStore;
import com.hw.houwang.http.https.HttpsUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class HttpSend {

    private static HttpSend mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;

    private HttpSend() {
        try {
            // Both null checks succeed on first construction because the fields start null; if
            // building throws, the catch discards the exception and the field keeps its null
            // value.
            if (mOkHttpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
                builder.connectTimeout(20, TimeUnit.SECONDS);
                builder.writeTimeout(20, TimeUnit.SECONDS);
                builder.readTimeout(20, TimeUnit.SECONDS);
                mOkHttpClient = builder.build();
            }

            if (mHandler == null) {
                // Bound to the main looper, so any Runnable posted through getHandler runs on the
                // UI thread even when posted from an OkHttp worker thread.
                mHandler = new Handler(Looper.getMainLooper());
            }
        } catch (Exception e) {
        }

    }

    public Handler getHandler() {
        return mHandler;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Cancels every queued and then every running call whose request tag equals the given tag; the
     * tag must be non-null because equals is called on it. Clients derived with newBuilder share
     * the dispatcher, so calls started before a setter replaced the client are found too.
     */
    public void cancelRequest(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    //自定义信任证书
    public void setCertificates(InputStream... certificates) {
        // Builds an SSL socket factory through HttpsUtils from the given certificates with no
        // client key store, then swaps in a new client using it.
        mOkHttpClient = getOkHttpClient().newBuilder()
                .sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates, null, null))
                .build();
    }

    //双向认证
    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        // Also passes a BKS key store and its password to HttpsUtils so the client can present its
        // own certificate during the TLS handshake.
        mOkHttpClient = getOkHttpClient().newBuilder()
                .sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates, bksFile, password))
                .build();
    }

    public void setHostNameVerifier(HostnameVerifier hostNameVerifier) {
        mOkHttpClient = getOkHttpClient().newBuilder()
                .hostnameVerifier(hostNameVerifier)
                .build();
    }

    public void setDns(Dns dns) {
        // A null resolver is ignored and the current client, with its current DNS, stays in place.
        if (dns == null) {
            return;
        }
        mOkHttpClient = mOkHttpClient.newBuilder()
                .dns(dns)
                .build();
    }

    /**
     * Synchronized so that threads making the first call at the same moment still get a single
     * instance.
     */
    public static synchronized HttpSend getInstance() {
        if (mInstance == null) {
            mInstance = new HttpSend();
        }
        return mInstance;
    }

    public static PostStringBuilderForMoneyBox postStringForMoneyBox(Context mContext) {
        return new PostStringBuilderForMoneyBox(mContext);
    }
    public static GetBuilder get(Context mContext) {
        return new GetBuilder(mContext);
    }

    public static PostFormBuilder post(Context mContext) {
        return new PostFormBuilder(mContext);
    }

    public static PostStringBuilder postString(Context mContext) {
        return new PostStringBuilder(mContext);
    }

    public static PostFileBuilder postFile(Context mContext) {
        return new PostFileBuilder(mContext);
    }


    public static OtherRequestBuilder put(Context mContext) {
        // Each verb factory sets its method on a fresh OtherRequestBuilder before returning it, so
        // callers only add the URL and parameters.
        return new OtherRequestBuilder(mContext).method(HttpConstant.Method.PUT);
    }

    public static OtherRequestBuilder head(Context mContext) {
        return new OtherRequestBuilder(mContext).method(HttpConstant.Method.HEAD);
    }

    public static OtherRequestBuilder delete(Context mContext) {
        return new OtherRequestBuilder(mContext).method(HttpConstant.Method.DELETE);
    }

    public static OtherRequestBuilder patch(Context mContext) {
        return new OtherRequestBuilder(mContext).method(HttpConstant.Method.PATCH);
    }


}
