/*
 * Shows a full-screen splash ad stored in AdPreference, then opens MainActivity when the countdown
 * ends, when the skip button is tapped, or when the ad is tapped and its action type is 2. The
 * countdown length is set in init, which must run before startCountDownTimer. A delayed Handler
 * post does the automatic navigation, while the CountDownTimer only updates the label. Every exit
 * goes through startMainPage, which clears both before finishing.
 */
package com.hw.houwang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.github.shadowsocks.utils.MD5Utils;
import com.hw.houwang.R;
import com.hw.houwang.base.BaseActivity;
import com.hw.houwang.bean.AdPageData;
import com.hw.houwang.utils.AdPreference;

import java.io.File;

/**
 * 开场广告页
 */
public class AdPageActivity extends BaseActivity {
    private Handler handler = new Handler();
    private int displaySecond = 5;
    private CountDownTimer countDownTimer;
    private TextView count_down_tv;
    private AdPageData adPageData;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_ad_page);
        findViewById(R.id.ad_layout).setOnClickListener(this);
        findViewById(R.id.go_to_main).setOnClickListener(this);
        count_down_tv = findViewById(R.id.count_down_tv);

        init();
        startCountDownTimer();
    }


    private void init() {
        adPageData = AdPreference.getInstance(getApplicationContext()).getAdPage();
        //设置过设置时间
        if (adPageData.getCountdown() != 0) {
            displaySecond = adPageData.getCountdown();
        }
        count_down_tv.setText(String.valueOf(displaySecond));

        String imageUrl = AdPreference.getInstance(getApplicationContext()).getAdPage().getImg_url();

        String name = MD5Utils.md5(imageUrl);
        // The cached image sits in the Ad folder of the external cache under the MD5 of its URL,
        // so one URL always maps to one file.
        String cachePath = getExternalCacheDir() + "/Ad/" + name;

        ImageView imageView = findViewById(R.id.ad_image);
        File file = new File(cachePath);
        // Without a cached file the image view stays empty and no display report is saved, but the
        // page still leaves on schedule.
        if (file.exists()) {
            // GIFs load from the file so Glide can animate them; other formats are decoded to a
            // bitmap first.
            if (imageUrl.endsWith(".gif")) {
                Glide.with(this).load(file).into(imageView);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
                Glide.with(this).load(bitmap).into(imageView);
            }
            AdPreference.getInstance(this).saveAdBehaviorReport(adPageData.getId(), 1, "3");
        }
        // This post, not the timer, triggers automatic navigation; with 5 seconds it fires after
        // 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainPage(false);
            }
        }, displaySecond * 1000);
    }


    private void startCountDownTimer() {
        countDownTimer = new CountDownTimer(displaySecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so the first tick, slightly under
                // 5000 ms, shows 4.
                count_down_tv.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                cancel();
            }
        };
        countDownTimer.start();
    }


    @Override
    protected void mOnClick(View view) {
        //点击跳过按钮
        if (view.getId() == R.id.go_to_main) {
            AdPreference.getInstance(this).saveAdBehaviorReport(adPageData.getId(), 1, "2");
            startMainPage(false);
        } else if (view.getId() == R.id.ad_layout) {   //点击广告
            AdPreference.getInstance(this).saveAdBehaviorReport(adPageData.getId(), 1, "4");
            // Taps on other action types are only reported, and the page waits for the countdown.
            if (adPageData.getAct_type() == 2) {
                startMainPage(true);
            }
        }
    }


    private void startMainPage(boolean goToBrowser) {
        Intent intent = new Intent(this, MainActivity.class);
        if (goToBrowser) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(adPageData.getJump_url()));
            // The view intent is last in the array, so it opens on top and Back returns to
            // MainActivity.
            startActivities(new Intent[]{intent, viewIntent});
        } else
            startActivity(intent);
        // Clearing the pending post stops it from opening MainActivity a second time after a skip
        // or ad tap.
        destory();
        finish();
    }

    private void destory() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        destory();
        super.onDestroy();
    }


}
