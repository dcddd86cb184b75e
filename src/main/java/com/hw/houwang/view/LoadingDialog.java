/*
 * A Dialog subclass that builds its content in code and starts the loading animation on an image.
 * It shows itself from the constructor unless the owning Activity is finishing. Its dismiss()
 * proceeds only while that Activity is not destroyed.
 */
package com.hw.houwang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hw.houwang.R;

//等待框
public class LoadingDialog extends Dialog {
    private Context mContext;
    private Activity mParentActivity;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        mContext = context;
        // The cast requires context to be an Activity; constructing the dialog is enough to
        // display it, so callers need not call show().
        mParentActivity = (Activity) context;
        initContentView();
        if (null != mParentActivity && !mParentActivity.isFinishing())
            show();
    }

    public void initContentView() {
        //代码动态添加view
        ImageView iv = new ImageView(mContext);
        TextView tv = new TextView(mContext);
        tv.setText(R.string.loading);
        tv.setTextColor(Color.parseColor("#d6204b"));
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        iv.setLayoutParams(layoutParam);
        iv.setImageResource(R.mipmap.loading_white);
        addContentView(tv, layoutParam);
        setContentView(iv);
        setCanceledOnTouchOutside(false);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        iv.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        // Dismissed while the activity finishes too; only a destroyed activity has no window left.
        if (null != mParentActivity && !mParentActivity.isDestroyed())
            super.dismiss();
    }
}
