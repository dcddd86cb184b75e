/*
 * Collects feedback text and attached images, then posts them in one form request. Picking an
 * image opens a content chooser; the chosen item is copied into the cache directory and its path
 * is added to imgList, which the grid adapter shows. Tapping an image's delete tag removes it
 * again. submit reads the trimmed text and adds each listed file as an images part. On success it
 * shows a toast and closes the screen; when the server reports an expired login it clears the
 * session.
 */
package com.hw.houwang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.dorvanix.event.ClearSessionEvent;
import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.ToastUtils;
import com.hw.houwang.R;
import com.hw.houwang.activity.adapter.PhoneImgAdapter;
import com.hw.houwang.base.BaseActivity;
import com.hw.houwang.bean.PhoneImgInfoData;
import com.hw.houwang.http.HttpSend;
import com.hw.houwang.http.builder.PostFormBuilder;
import com.hw.houwang.http.callback.MoneyBoxCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import okhttp3.Headers;

/**
 * 问题反馈：文字加系统相册选取的图片，一起提交
 */
public class FeedbackActivity extends BaseActivity implements PhoneImgAdapter.Callback {

    /**
     * Request code that links onActivityResult back to the image picker.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private EditText feedbackEt;
    /**
     * Backing list shared with the grid adapter; every change to it is followed by
     * notifyDataSetChanged so the grid stays in step.
     */
    private LinkedList<PhoneImgInfoData> imgList = new LinkedList<>();
    private PhoneImgAdapter imgAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitleText(getString(R.string.problem_report));
        feedbackEt = findViewById(R.id.feedback_et);
        GridView imgGrid = findViewById(R.id.feedback_img_grid);
        imgAdapter = new PhoneImgAdapter(this, R.layout.item_phone_img, imgList, this);
        imgGrid.setAdapter(imgAdapter);
        findViewById(R.id.feedback_add_img).setOnClickListener(this);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    @Override
    protected void mOnClick(View view) {
        if (view.getId() == R.id.feedback_add_img) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any image MIME type is accepted; the result comes back in onActivityResult under
            // REQUEST_PICK_IMAGE.
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else if (view.getId() == R.id.feedback_submit) {
            submit();
        }
    }

    //删除图片（X 标签）
    @Override
    public void click(View v) {
        // Removes the entry stored as the view's tag; PhoneImgInfoData has no equals, so only that
        // same object matches, and a tag that is not in the list changes nothing.
        imgList.remove(v.getTag());
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file != null) {
                // State 0 shows the delete tag and type 0 marks an image, so the picked item can
                // be deleted; the duration is 0 because it is not a video.
                imgList.add(new PhoneImgInfoData(file.getAbsolutePath(), 0, 0, 0));
                imgAdapter.notifyDataSetChanged();
            }
        }
    }

    //选中的内容复制到缓存目录，供显示和上传
    private File copyToCache(Uri uri) {
        // The extension comes from the item's MIME type, so image/png gives png; when no extension
        // is known the file falls back to jpg.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        // The millisecond timestamp gives each pick its own name, so picks made at different times
        // don't overwrite each other.
        File file = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        // Try-with-resources closes both streams whether the copy finishes or fails.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void submit() {
        String content = feedbackEt.getText().toString().trim();
        // Text made only of whitespace counts as empty and stops here before any request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(getString(R.string.feedback_empty));
            return;
        }
        PostFormBuilder builder = HttpSend.post(this)
                .url("https://gateway.example/api/v2/feedback")
                .addHeader("Authorization", ShadowsocksApplication.getAccess_token())
                .addParam("user_id", ShadowsocksApplication.getUser_id())
                .addParam("content", content)
                .showLoadingDialog(true);
        // Each image becomes its own part under the same name, images; with at least one file
        // PostFormRequest sends multipart, and with none it sends a plain form.
        for (PhoneImgInfoData img : imgList) {
            File file = new File(img.getPath());
            builder.addFile("images", file.getName(), file);
        }
        builder.buildRequestCall().execute(new MoneyBoxCallback() {
            @Override
            public void onServerHandleSuccess(JSONObject obj, Headers headers) {
                ToastUtils.showShort(getString(R.string.feedback_success));
                // The screen closes only after the server accepts the feedback; on any failure the
                // text and images stay in place for another try.
                finish();
            }

            @Override
            public void onServerHandleFail(int code, String msg, JSONObject obj) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onServerLoginHandleFail(int code, String msg, JSONObject obj) {
                ToastUtils.showShort(msg);
                // A login failure also posts ClearSessionEvent on the default EventBus for its
                // subscribers to handle.
                EventBus.getDefault().post(new ClearSessionEvent());
            }

            @Override
            public void onError(Exception e) {
                // Network errors, HTTP error statuses and replies that are not JSON all end here
                // with a generic message.
                ToastUtils.showShort(getString(R.string.feedback_fail));
            }
        });
    }
}
