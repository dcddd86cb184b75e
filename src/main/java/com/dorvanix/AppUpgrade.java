/*
 * Shows an update prompt and downloads the new APK through AllenVersionChecker as soon as an
 * AppUpgrade is constructed. showUpgradeDialog builds a download-only request from the download
 * URL. It supplies BaseDialog as the prompt and ProgressDia as the progress view, then runs the
 * mission on the Activity kept in mContext. A mandatory_upgrade of 1 marks the update as forced,
 * which changes the button labels and makes declining stop a running VPN and exit the app.
 */
package com.dorvanix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.github.shadowsocks.utils.ExitAppUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.R;
import com.hw.houwang.bean.GetVersionData;

import java.io.File;

public class AppUpgrade {
    private Activity mContext;

    public AppUpgrade(Activity context, GetVersionData versionData, String version_name) {
        mContext = context;
        showUpgradeDialog(versionData, version_name);
    }

    private void showUpgradeDialog(GetVersionData versionData, String version_name) {
        // With no version data nothing is shown or downloaded, and the constructor simply returns.
        if (versionData == null) return;

        int upgrade = versionData.getMandatory_upgrade();
        // Only the value 1 means forced; 0, 2 or any other value leaves force false.
        boolean force = upgrade == 1;
        String downloadUrl = versionData.getDownload_url();
        String title = versionData.getTitle();
        String attach = versionData.getAttach();
        UIData uiData = UIData.create().setDownloadUrl(downloadUrl);

        // With the notification off, progress appears only in ProgressDia. The download is forced
        // even if a file was fetched before, and the APK is saved under the name given here.
        AllenVersionChecker
                .getInstance()
                .downloadOnly(uiData)
                .setShowNotification(false)
                .setForceRedownload(true)
                .setApkName("houwang")
                .setCustomVersionDialogListener((context1, versionBundle) -> new BaseDialog(context1, force, version_name, title, attach, versionData))
                .setOnCancelListener(() -> {
                    // A forced update cannot be declined: cancelling stops a running VPN, cancels
                    // all of the checker's missions and exits the app. For an optional update
                    // cancelling does nothing further here.
                    if (force) {
                        if (VpnConnectedManager.getInstance().isRunning()) {
                            VpnConnectedManager.getInstance().stop();
                        }
                        AllenVersionChecker.getInstance().cancelAllMission(mContext);
                        ExitAppUtils.getInstance().exitApp();
                    }
                })
                .setCustomDownloadingDialogListener(new CustomDownloadingDialogListener() {
                    @Override
                    public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                        return new ProgressDia(context);
                    }

                    @Override
                    public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                        // The views are looked up on every progress call, so these ids must exist
                        // in custom_download_layout, which ProgressDia inflates. A progress of 42
                        // sets the bar to 42 and the text to "42%".
                        TextView tv = (TextView) dialog.findViewById(R.id.tv_progress);
                        ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pb);
                        pb.setProgress(progress);
                        tv.setText(progress + "%");
                    }
                }).setApkDownloadListener(new APKDownloadListener() {
            // The download callbacks have empty bodies; visible progress goes through updateUI
            // instead.
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadSuccess(File file) {
            }

            @Override
            public void onDownloadFail() {
            }
        })
                .executeMission(mContext);
    }

    /**
     * Download progress dialog that neither the back key nor an outside touch can close.
     */
    private class ProgressDia extends Dialog {

        public ProgressDia(@NonNull Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.custom_download_layout);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
    }

    /**
     * Prompt dialog the library shows in place of its own version dialog, built from the version
     * data passed in.
     */
    public static class BaseDialog extends Dialog {
        public BaseDialog(Context context, boolean isForce, String version_name, String title, String attach, GetVersionData versionData) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.custom_upgrade_dialog_layout);
            setCanceledOnTouchOutside(false);
            setCancelable(isForce);
            TextView mMsgTitleTv = (TextView) findViewById(R.id.msg_title_tv);
            LinearLayout mMsgConLayout = (LinearLayout) findViewById(R.id.msg_con_layout);
            TextView mMsgConTv = (TextView) findViewById(R.id.msg_con_tv);
            // With no title, the heading becomes the new_version string followed by the version
            // name, and the body area is hidden even if attach has text.
            if (StringUtils.isEmpty(title)) {
                mMsgTitleTv.setText(context.getString(R.string.new_version) + version_name);
                mMsgConLayout.setVisibility(View.GONE);
            } else {
                // Turns literal escape text into real newlines and tabs. The double-backslash
                // forms are replaced first, so two backslashes before n are consumed whole rather
                // than leaving a stray backslash ahead of the newline.
                mMsgTitleTv.setText(title.replace("\\\\n", "\n").replace("\\\\t", "\t").replace("\\n", "\n").replace("\\t", "\t"));
                if (StringUtils.isEmpty(attach)) {
                    mMsgConLayout.setVisibility(View.GONE);
                } else {
                    // With body text present, the title gets a minimum height of 100 pixels and
                    // the body area is shown.
                    mMsgTitleTv.setMinHeight(100);
                    mMsgTitleTv.setMinimumHeight(100);
                    mMsgConLayout.setVisibility(View.VISIBLE);
                    mMsgConTv.setText(attach.replace("\\\\n", "\n").replace("\\\\t", "\t").replace("\\n", "\n").replace("\\t", "\t"));
                }
            }

            TextView noBtn = (TextView) findViewById(R.id.versionchecklib_version_dialog_cancel);
            TextView yesBtn = (TextView) findViewById(R.id.versionchecklib_version_dialog_commit);
            // A forced update labels the negative button as exit instead of cancel; the positive
            // label is the same in both cases.
            if (isForce) {
                noBtn.setText(R.string.out);
                yesBtn.setText(R.string.upgrade);
            } else {
                noBtn.setText(R.string.cancel);
                yesBtn.setText(R.string.upgrade);
            }
            // Download type 2 opens the market URL in a browser. Only for this type are click
            // listeners attached here.
            if (versionData.getDownload_type()==2) {
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.jumpToBrowser(context, versionData.getMarket_url());
                    }
                });
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When forced, declining exits the app, stopping the VPN first if it is
                        // running; otherwise the dialog just closes.
                        if (isForce) {
                            if (VpnConnectedManager.getInstance().isRunning()) {
                                VpnConnectedManager.getInstance().stop();
                            }
                            ExitAppUtils.getInstance().exitApp();
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        }
    }
}
