/*
 * Static helpers that fill a caller-supplied Dialog with one of two layouts and show it.
 * promptDialog sets a message and one or two buttons; startDialog sets a caption beside an
 * animated image. Both return early on a null dialog. When the dialog is not cancelable, both
 * block the search key. Both show the dialog only if the Activity is not finishing.
 */
package com.hw.houwang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.houwang.R;

/** 弹框提示 */
public class PromptDialog {
    /** 弹窗提示 */
    public static void promptDialog(Context context, Dialog dia, boolean canceled, String promptContent, int buttonNum, String btn1Txt, String btn2Txt,
                                    View.OnClickListener btn1Listener, View.OnClickListener btn2Listener) {
        // A null dialog is ignored; context is never null-checked and must be an Activity for the
        // cast before show().
        if (null == dia)
            return;
        dia.setContentView(R.layout.prompt_dia);
        dia.setCancelable(canceled);

        TextView prompt_content = dia.findViewById(R.id.prompt_content);
        Button btn_1 = dia.findViewById(R.id.button_1);
        Button btn_2 = dia.findViewById(R.id.button_2);

        prompt_content.setText(promptContent);

        // Only exactly 1 gives a single button; any other count, 0 or 3 included, shows both
        // buttons and sets both listeners.
        if (buttonNum == 1) {
            btn_1.setVisibility(View.VISIBLE);
            btn_1.setText(btn1Txt);
            btn_1.setOnClickListener(btn1Listener);
            btn_2.setVisibility(View.GONE);
        } else {
            btn_1.setVisibility(View.VISIBLE);
            btn_2.setVisibility(View.VISIBLE);
            btn_1.setText(btn1Txt);
            btn_2.setText(btn2Txt);
            btn_1.setOnClickListener(btn1Listener);
            btn_2.setOnClickListener(btn2Listener);
        }

        // With cancelling off, the search key is consumed by returning true; other keys return
        // false and get the dialog's default handling, where back no longer cancels because of
        // setCancelable(false).
        if (!canceled) {
            dia.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }); //在屏幕上点'search'按钮时不响应

        }
        //开始弹窗
        Activity activity = (Activity) context;
        // For a finishing Activity the show is skipped, and the dialog stays configured but
        // hidden.
        if (!activity.isFinishing())
            dia.show();
    }

    /**
     * 启动等待弹窗
     *
     * @param canceled     是否允许弹窗取消 返回键 / 点击屏幕其他部分
     * @param promptString 弹窗文字提示
     */
    public static void startDialog(Context context, Dialog dia, boolean canceled, String promptString) {
        if (null == dia)
            return;
        // setContentView replaces any earlier content, so the same Dialog can be reused for either
        // helper.
        dia.setContentView(R.layout.start_dialog);
        dia.setCancelable(canceled);

        TextView startTv = dia.findViewById(R.id.load_tv);
        ImageView startIv = dia.findViewById(R.id.image_load);
        startIv.setImageResource(R.mipmap.loading_white);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        startTv.setTextColor(Color.parseColor("#ffffff"));
        startTv.setText(promptString);
        startIv.startAnimation(animation);

        if (!canceled) {
            dia.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }); //在屏幕上点'search'按钮时不响应

        }

        Activity activity = (Activity) context;
        if (!activity.isFinishing())
            dia.show();
    }
}
