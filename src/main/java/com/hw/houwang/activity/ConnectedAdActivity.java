/*
 * Full-screen activity that inflates its layout and fetches the AdManager instance when it is
 * created. Other screens open it through the static startActivity helper, which passes the entry
 * point and ad value as extras.
 */
package com.hw.houwang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hw.houwang.R;
import com.hw.houwang.base.BaseActivity;

/**
 * 连接后广告页
 */

public class ConnectedAdActivity extends BaseActivity{


    private static final String TAG = "ConnectedAdActivity";
    private AdManager adManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        setContentView(R.layout.activity_connected_ad);

        adManager = AdManager.getInstance();
    }

    /**
     * 启动Activiy
     */
    public static void startActivity(Context context, int entrance, int adValue) {
        // The entry point and ad value travel as the "adFrom" and "adType" extras, so any code
        // reading them must use these exact keys.
        Intent intent = new Intent(context, ConnectedAdActivity.class);
        intent.putExtra("adFrom", entrance);
        intent.putExtra("adType", adValue);
        context.startActivity(intent);
    }

    @Override
    protected void mOnClick(View view) {


    }
}
