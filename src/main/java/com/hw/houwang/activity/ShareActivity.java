/*
 * Renders a QR code for a fixed download link and lets the user copy or save it. onCreate encodes
 * the link into a bitmap and shows it beside the link text, or shows fallback text if encoding
 * fails. mOnClick dispatches by view id: the copy button puts the share description plus link on
 * the clipboard, and the save action passes a storage-permission check before saveFile writes the
 * bitmap to external storage. saveFile then registers the written file with the media library. The
 * bitmap built in onCreate is the state that both display and saving depend on.
 */
package com.hw.houwang.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.LogUtil;
import com.github.shadowsocks.utils.ToastUtils;
import com.github.shadowsocks.utils.ZXingUtils;
import com.hw.houwang.R;
import com.hw.houwang.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity {
    private TextView download,qr_text;
    private Button invitation_url_but;
    private ImageView twoDimenCode;
    /**
     * QR image built once in onCreate at 500x500 pixels; saveFile writes this same object and does
     * nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * Re-entry guard for saveFile; it is cleared right after the save job is posted, not when the
     * job finishes.
     */
    private boolean flag = true;
    private ClipData mClipData;
    private ClipboardManager cm;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setTitleText(getString(R.string.share_friends));
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        download = (TextView)findViewById(R.id.invitation_url);
        qr_text = (TextView)findViewById(R.id.qr_text);
        twoDimenCode = (ImageView)findViewById(R.id.twoDimenCode);
        invitation_url_but = (Button)findViewById(R.id.invitation_url_but);
        invitation_url_but.setOnClickListener(this);
        bitmap = ZXingUtils.createQRImage("https://download.example/share/app_download.html",500,500);
        // When encoding fails, the fallback text replaces the image and the copy button ends up
        // disabled, since the later setEnabled(false) call wins.
        if(bitmap == null){
            invitation_url_but.setEnabled(true);
            qr_text.setVisibility(View.VISIBLE);
            twoDimenCode.setVisibility(View.GONE);
            invitation_url_but.setEnabled(false);
        }else {
            download.setText("https://download.example/share/app_download.html");
            qr_text.setVisibility(View.GONE);
            twoDimenCode.setVisibility(View.VISIBLE);
            twoDimenCode.setImageBitmap(bitmap);
            invitation_url_but.setEnabled(true);
        }
        //埋点（分享页面）
        MemberApi.extend_log(ShareActivity.this,12,"","分享页面");
    }
    @Override
    protected void mOnClick(View view) {
        switch (view.getId()){
            case R.id.invitation_url_but://复制链接
                // The clipboard text is the application-wide share description followed directly
                // by the link, with no separator added here.
                mClipData = ClipData.newPlainText("Label", ShadowsocksApplication.getShare_describe()+ "https://download.example/share/app_download.html");
                cm.setPrimaryClip(mClipData);
                //埋点（点击复制分享链接）
                MemberApi.extend_log(ShareActivity.this,13,"","复制分享链接");
                ToastUtils.showShort(getString(R.string.invitation_url));
                break;
            case R.id.share_button_save: //保存图片
                ReadWriteImageAndContactsTask();
                break;
        }
    }
    /**
     * 检查存储权限后保存图片
     */
    public void ReadWriteImageAndContactsTask() {
        // Runtime permission checks exist only above LOLLIPOP_MR1 (API 23+); older releases grant
        // storage access at install time, so the file is saved directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int permissionCheck = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                saveFile();
            } else {
                LogUtil.e("沒有存儲卡的寫權限");
                // Requests read and write access under request code 200. This method does not save
                // after the request, so saving happens only on a later call once permission is
                // granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200);
            }
        } else {
            saveFile();
        }
    }
    /**
     * 保存图片
     */
    private void saveFile() {
        if (flag) {
            flag = false;
            // The Handler is bound to the calling thread's looper, here the main thread, so the
            // write runs as a later message on the UI thread rather than in the background.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        try {
                            //判断sd卡是否存在
                            if (ExistSDCard()) {
                                String fileName = "code.jpg";
                                // Always targets the same file at the root of external storage, so
                                // each save overwrites the previous one.
                                String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
                                File file = new File(filePath);
                                // Closed on the error path too.
                                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect on the output.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                    fileOutputStream.flush();
                                }
                                // 其次把文件插入到系统图库
                                try {
                                    // Copies the file into the system media store as its own
                                    // entry. A FileNotFoundException here is only logged, so the
                                    // scan broadcast and the success toast still follow.
                                    MediaStore.Images.Media.insertImage(ShareActivity.this.getContentResolver(),
                                            file.getAbsolutePath(), fileName, null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // 最后通知图库更新
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                // Asks the media scanner to index the written file through its
                                // file URI.
                                intent.setData(Uri.fromFile(file));
                                sendBroadcast(intent);
                                ToastUtils.showToast(ShareActivity.this, getString(R.string.img_text));
                            } else {
                                ToastUtils.showToast(ShareActivity.this,getString(R.string.img_error2));

                            }
                        } catch (FileNotFoundException e) {
                            // Raised when FileOutputStream cannot open the target file for
                            // writing.
                            ToastUtils.showToast(ShareActivity.this,getString(R.string.img_error3));
                            e.printStackTrace();

                        } catch (IOException e) {
                            // Failures during flush or close of the stream land here.
                            ToastUtils.showToast(ShareActivity.this,getString(R.string.img_error4));
                            e.printStackTrace();

                        }catch (OutOfMemoryError e){//内存溢出
                            // Out-of-memory errors and any other exception show the same message.
                            e.printStackTrace();
                            ToastUtils.showToast(ShareActivity.this,getString(R.string.img_error5));

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(ShareActivity.this,getString(R.string.img_error5));
                        }
                    }
                }
            });
            flag = true;
        }
    }
    /**
     * 检测sd是否存在
     *
     * @return
     */
    private boolean ExistSDCard() {
        // Only MEDIA_MOUNTED counts. A read-only mount or a removed card returns false, and the
        // save reports img_error2.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }
    /**
     * Both lifecycle overrides only delegate to the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
