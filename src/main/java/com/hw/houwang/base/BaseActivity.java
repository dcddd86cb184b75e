/*
 * Base class for the app's screens. On creation it registers the activity with ExitAppUtils and
 * copies the first stored account's user id and access token into ShadowsocksApplication's static
 * fields. It also reports each pause and resume to MobclickAgent (Umeng analytics). On resume it
 * attaches this activity as the click listener of the title_back view, if the layout has one. A
 * tap on that view becomes a simulated Back key press, and every other click routed here goes to
 * the subclass's mOnClick.
 */
package com.hw.houwang.base;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.ExitAppUtils;
import com.hw.houwang.R;
import com.hw.houwang.bean.Account;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitAppUtils.getInstance().addActivity(this);
        // When accountManager is null, nothing is copied, and the static user id and token keep
        // their earlier values.
        if (ShadowsocksApplication.app.accountManager != null) {
            List<Account> currentAccountAll = ShadowsocksApplication.app.accountManager.getCurrentAccountAll();
            if (null != currentAccountAll && currentAccountAll.size() > 0) {
                // Only the first account in the list is used; a null or empty list skips the copy
                // entirely.
                Account currentAccount = currentAccountAll.get(0);
                // Each value is copied only when non-empty, so a blank field on the account never
                // overwrites a value already set on the application.
                if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getUser_id())) {
                    ShadowsocksApplication.setUser_id(currentAccount.getUser_id());
                }
                if (currentAccount != null && !TextUtils.isEmpty(currentAccount.getAccess_token())) {
                    ShadowsocksApplication.setAccess_token(currentAccount.getAccess_token());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Must run before setContentView, because requestWindowFeature throws once content has been
     * added to the window.
     */
    protected void fullScreen() {
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Does nothing when the current layout has no title_text view; otherwise it sets the text and
     * forces its colour to white.
     */
    protected void setTitleText(String itemName) {
        TextView title = (TextView) findViewById(R.id.title_text);

        if (title != null) {
            title.setTextColor(getResources().getColor(R.color.white));
            title.setText(itemName);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Looked up in onResume, so the view already exists after a subclass's onCreate has called
        // setContentView.
        ImageView ivBack = (ImageView) findViewById(R.id.title_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            // sendKeyDownUpSync cannot be called on the main thread, so the Back press is injected
            // from a new background thread and reaches the activity's normal back handling.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Instrumentation in = new Instrumentation();
                        in.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            // Returning here keeps a click on the back view from ever reaching mOnClick.
            return;
        }
        mOnClick(v);
    }

    /**
     * 处理除返回按钮外的点击事件
     */
    protected abstract void mOnClick(View view);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
