/*
 * Downloads a URL into a file using one shared OkHttpClient. The request runs asynchronously, and
 * the result goes to an OnDownloadListener on OkHttp's background callback thread. download
 * rejects non-http(s) URLs at once. For URLs ending in .apk it uses downloadingList to refuse a
 * second concurrent request for the same URL, showing a toast instead. The URL is removed from the
 * list once the call fails or its response has been handled, so a later call can download it
 * again.
 */
package com.hw.houwang.utils;

import android.util.Log;

import com.github.shadowsocks.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DownloadUtil {

    private static final String TAG = "DownloadUtil";

    private final OkHttpClient okHttpClient;

    /**
     * Holds only .apk URLs, to stop the same APK downloading twice at once. It is touched from the
     * caller's thread and OkHttp callback threads, so it is synchronized.
     */
    private List<String> downloadingList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Lazily created singleton, so all downloads share one client and one downloadingList.
     */
    private static DownloadUtil instance;

    public static DownloadUtil getInstance() {
        if (instance == null) {
            synchronized (DownloadUtil.class) {
                if (instance == null) {
                    instance = new DownloadUtil();
                }
            }
        }
        return instance;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Callbacks from a started download run on OkHttp's worker thread, not the main thread; a
     * rejected duplicate gets no callback at all.
     */
    public interface OnDownloadListener {
        public void onDownloadSuccess(File file);

        public void onDownloadFailed(Exception e);
    }

    private boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public void download(final String url, final String destFileDir, final String destFilename, final OnDownloadListener listener) {

        // A bad URL is reported on the caller's thread, before any request is made.
        if (null == url || !isWebUrl(url)) {
            if (null != listener) {
                listener.onDownloadFailed(new Exception("Download url error"));
            }
            return;
        }

        // The suffix is added only for .apk URLs; for example, URL ".../a.apk" with destFilename
        // "app" saves "app.apk", and other URLs are saved under destFilename exactly.
        final String suffix = url.endsWith(".apk") ? ".apk" : "";

        if (".apk".equals(suffix)) {
            if (downloadingList.contains(url)) {
                ToastUtils.showLong("正在下载");
                return;
            } else {
                downloadingList.add(url);
            }
        }

        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The URL is released so a retry can start.
                downloadingList.remove(url);
                if (null != listener) {
                    listener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File dir = new File(destFileDir);
                if (!dir.exists()) {
                    // mkdir() creates only the last path level, so the parent of destFileDir must
                    // already exist.
                    dir.mkdir();
                }
                File file = new File(dir, destFilename + suffix);
                BufferedSink sink = null;
                try {
                    // An error status saves nothing and is reported as a failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    // Closing before the success callback means the file is fully flushed when the
                    // listener reads it; the close in finally covers paths that leave early.
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    if (null != listener) {
                        listener.onDownloadSuccess(file);
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        listener.onDownloadFailed(e);
                    }
                } finally {
                    try {
                        if (null != sink) {
                            sink.close();
                        }
                    } catch (Exception e) {
                    }
                    // On every path through onResponse the response is closed and the URL
                    // released.
                    response.close();
                    downloadingList.remove(url);
                }
            }
        });

    }

}
