// Stand-in for com.allenliu.versionchecklib.v2.builder.DownloadBuilder: shows the app's version dialog, then
// downloads the APK with OkHttp into the cache dir, showing the app's downloading dialog, and opens the installer.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.OnCancelListener;
import com.dorvanix.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the dialog from the custom version listener and, on commit, downloads the APK with a new
 * OkHttpClient into the cache folder as apkName plus ".apk". It reports whole-percent progress and
 * the result on the main thread, then installs through the app's AppUtils. Each call is registered
 * with AllenVersionChecker so cancelAllMission stops it, and a cancelled call reports no failure.
 * The library shows its own version dialog when none is set; here executeMission needs
 * setCustomVersionDialogListener first or throws a NullPointerException.
 */
public class DownloadBuilder {
    private final UIData uiData;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean forceRedownload;
    private String apkName = "update";
    private CustomVersionDialogListener versionDialogListener;
    private CustomDownloadingDialogListener downloadingDialogListener;
    private OnCancelListener onCancelListener;
    private APKDownloadListener apkDownloadListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    /** no notification is shown by this stand-in */
    public DownloadBuilder setShowNotification(boolean showNotification) {
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.versionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.downloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setApkDownloadListener(APKDownloadListener listener) {
        this.apkDownloadListener = listener;
        return this;
    }

    /** shows the version dialog; its commit view downloads, its cancel view (or cancelling) calls the cancel listener */
    public void executeMission(Context context) {
        Dialog dialog = versionDialogListener.getCustomVersionDialog(context, uiData);
        dialog.setOnCancelListener(d -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
        View commit = findView(context, dialog, "versionchecklib_version_dialog_commit");
        if (commit != null && !commit.hasOnClickListeners()) {
            commit.setOnClickListener(v -> {
                dialog.dismiss();
                download(context);
            });
        }
        View cancel = findView(context, dialog, "versionchecklib_version_dialog_cancel");
        if (cancel != null && !cancel.hasOnClickListeners()) {
            cancel.setOnClickListener(v -> dialog.cancel());
        }
        dialog.show();
    }

    private static View findView(Context context, Dialog dialog, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : dialog.findViewById(id);
    }

    private void download(Context context) {
        File file = new File(context.getCacheDir(), apkName + ".apk");
        if (!forceRedownload && file.exists()) {
            finish(context, null, file, false);
            return;
        }
        Dialog dialog = downloadingDialogListener == null ? null
                : downloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData);
        if (dialog != null) dialog.show();
        Call call = new OkHttpClient().newCall(new Request.Builder().url(uiData.getDownloadUrl()).build());
        AllenVersionChecker.getInstance().addCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AllenVersionChecker.getInstance().removeCall(call);
                mainHandler.post(() -> finish(context, dialog, null, call.isCanceled()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File result = null;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = body.contentLength(), done = 0;
                    int last = -1, n;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                mainHandler.post(() -> progress(dialog, progress));
                            }
                        }
                    }
                    result = file;
                } catch (IOException e) {
                    file.delete();
                }
                AllenVersionChecker.getInstance().removeCall(call);
                final File saved = result;
                mainHandler.post(() -> finish(context, dialog, saved, call.isCanceled()));
            }
        });
    }

    private void progress(Dialog dialog, int progress) {
        if (dialog != null) downloadingDialogListener.updateUI(dialog, progress, uiData);
        if (apkDownloadListener != null) apkDownloadListener.onDownloading(progress);
    }

    private void finish(Context context, Dialog dialog, File file, boolean canceled) {
        if (dialog != null) dialog.dismiss();
        if (file != null) {
            if (apkDownloadListener != null) apkDownloadListener.onDownloadSuccess(file);
            AppUtils.installApk(context, file.getPath());
        } else if (!canceled && apkDownloadListener != null) {
            apkDownloadListener.onDownloadFail();
        }
    }
}
