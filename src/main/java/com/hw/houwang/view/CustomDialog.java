/*
 * Wraps one Dialog around a layout inflated once in the constructor. Callers fill in a message and
 * up to three buttons before showing it. Each setter stores its text and writes it straight into
 * the matching TextView. show() attaches the layout, sizes the window and hides each view whose
 * stored text is empty. A positive delay makes show() post a Runnable that dismisses the dialog
 * later. The context must be an Activity, because both the inflater and the delayed dismiss cast
 * it.
 */
package com.hw.houwang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.shadowsocks.utils.CommonUtil;
import com.github.shadowsocks.utils.Constants;
import com.hw.houwang.R;

/** 自定义弹窗 */
public class CustomDialog {

    private TextView dialog_positive_btn, dialog_negative_btn, dialogMessage_tv, dialog_ok_btn;
    private View layout;
    private Context context;
    private Dialog dlg;
    /**
     * Texts remembered by the setters; at each show() initData hides every view whose text
     * CommonUtil.isEmpty reports empty, so a button whose setter was never called stays hidden.
     */
    private String positiveBtn, negativeBtn, okBtn, message;
    private Handler handler;
    /**
     * Created on the first timed show() and reused afterwards; keeping one Runnable instance is
     * what lets removeCallbacks cancel a dismissal still pending from an earlier call.
     */
    private Runnable runnable;

    public CustomDialog(Context context) {
        this.context = context;
        initView();
    }

    /** 显示弹窗 */
    public void show() {
        show(0);
    }

    /** 显示弹窗 */
    public void show(long second) {
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable); //显示窗口时，终止延时窗口取消事件
        // The layout is attached only here, not in the constructor, so the setters can all run
        // before the dialog has any content.
        dlg.setContentView(layout);
        //点击对话框外围区域无法取消对话框
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        // Width is applied after dlg.show(). Example: with Constants.SCREEN_WIDTH at 1080, 1080 *
        // 0.9 = 972.0, cast to 972 pixels.
        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (Constants.SCREEN_WIDTH * 0.9);
        window.setAttributes(params);

        initData();

        // The delay is in milliseconds, as postDelayed takes it; zero or less posts nothing, so
        // the no-argument show() leaves the dialog up until dismiss() or a cancel. Example:
        // show(3000) closes it about three seconds after this call.
        if (second > 0) {
            // Handler() binds to the calling thread's Looper, so a timed show() must be called
            // from a Looper thread such as the main thread.
            if (handler == null) handler = new Handler();
            if (runnable == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The cast requires the constructor's context to be an Activity.
                        Activity activity = (Activity) context;
                        // Dismissed while the activity finishes too; only a destroyed activity
                        // has no window left.
                        if (!activity.isDestroyed())
                            dismiss();
                    }
                };
            }
            handler.postDelayed(runnable, second); //延时second毫秒后取消对话框显示
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dlg.setOnDismissListener(onDismissListener);
    }

    /** 弹窗取消 */
    public void dismiss() {
        dlg.dismiss();
    }

    public void setCancelAble(boolean cancelAble) {
        dlg.setCancelable(cancelAble);
    }

    public boolean isShowing() {
        return dlg.isShowing();
    }

    public void setMessage(String message) {
        setMessage(message, 0, false, 0);
    }

    public void setMessage(String message, boolean isHtml) {
        setMessage(message, 0, isHtml, 0);
    }

    public void setMessage(String message, int gravity) {
        setMessage(message, 0, false, gravity);
    }

    /**
     * A textSize or gravity of 0 means keep the TextView's current value, which is how the shorter
     * overloads leave them alone; textSize goes to setTextSize(float), which reads it as sp.
     */
    public void setMessage(String message, float textSize, boolean isHtml, int gravity) {
        this.message = message;
        if (textSize != 0)
            dialogMessage_tv.setTextSize(textSize);
        if (isHtml)
            dialogMessage_tv.setText(Html.fromHtml(this.message));
        else
            dialogMessage_tv.setText(this.message);
        if (gravity != 0)
            dialogMessage_tv.setGravity(gravity);
    }

    public void setPositiveBtn(String positiveBtn, View.OnClickListener onClickListener) {
        setPositiveBtn(positiveBtn, 0, 0, onClickListener);
    }

    public void setPositiveBtn(String positiveBtn, int positiveColor, int positiveBackground, View.OnClickListener onClickListener) {
        this.positiveBtn = positiveBtn;
        dialog_positive_btn.setText(this.positiveBtn);
        dialog_positive_btn.setOnClickListener(onClickListener);
        // The same listener is kept in mclick so a tap on the message text runs it too. A colour
        // or background of 0 keeps the layout's own.
        mclick = onClickListener;
        if (positiveColor != 0)
            dialog_positive_btn.setTextColor(positiveColor);
        if (positiveBackground != 0)
            dialog_positive_btn.setBackgroundColor(positiveBackground);
    }

    View.OnClickListener mclick;

    public View getPositiveBtn() {
        return dialog_positive_btn;
    }

    public void setNegativeBtn(String negativeBtn, View.OnClickListener onClickListener) {
        setNegativeBtn(negativeBtn, 0, 0, onClickListener);
    }

    /**
     * 设置取消按钮
     *
     * @param negativeBtn         取消按钮文字
     * @param negativeColor       取消按钮文字颜色
     * @param negativeBackground  取消按钮背景
     * @param onClickListener 点击监听
     */
    public void setNegativeBtn(String negativeBtn, int negativeColor, int negativeBackground, View.OnClickListener onClickListener) {
        this.negativeBtn = negativeBtn;
        dialog_negative_btn.setText(this.negativeBtn);
        dialog_negative_btn.setOnClickListener(onClickListener);
        if (negativeColor != 0)
            dialog_negative_btn.setTextColor(negativeColor);
        if (negativeBackground != 0)
            dialog_negative_btn.setBackgroundColor(negativeBackground);
    }

    /**
     * 设置确定按钮
     *
     * @param okBtn         确定按钮文字
     * @param onClickListener 点击监听
     */
    public void setOkBtn(String okBtn, View.OnClickListener onClickListener) {
        this.okBtn = okBtn;
        dialog_ok_btn.setText(this.okBtn);
        dialog_ok_btn.setOnClickListener(onClickListener);
    }

    /** 初始化弹窗内容布局 */
    private void initView() {
        layout = ((Activity) context).getLayoutInflater().inflate(R.layout.view_dialog, null);
        dialogMessage_tv = layout.findViewById(R.id.dialogMessage_tv);

        // mclick is read at tap time, so a positive button set after construction still takes
        // effect; until one is set the tap does nothing.
        dialogMessage_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mclick != null) mclick.onClick(view);
            }
        });

        dialog_negative_btn = layout.findViewById(R.id.dialog_negative_btn);
        dialog_positive_btn = layout.findViewById(R.id.dialog_positive_btn);
        dialog_ok_btn = layout.findViewById(R.id.dialog_ok_btn);
        dlg = new Dialog(context, R.style.CustomDialog);
    }

    /** 给布局设置数据 */
    private void initData() {
        if (CommonUtil.isEmpty(message))
            dialogMessage_tv.setVisibility(View.GONE);
        if (CommonUtil.isEmpty(negativeBtn))
            dialog_negative_btn.setVisibility(View.GONE);
        if (CommonUtil.isEmpty(positiveBtn))
            dialog_positive_btn.setVisibility(View.GONE);
        if (CommonUtil.isEmpty(okBtn))
            dialog_ok_btn.setVisibility(View.GONE);
    }
}
