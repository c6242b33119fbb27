/*
 * Centered dialog with a title, content, an optional small hint and confirm and cancel buttons,
 * all set in the constructor. Button taps go to onConfirm or onCancel and close the dialog only
 * after setClickDismiss(true). A cancel through the back key or an outside touch reports onClear
 * instead. The setters return this so they chain after the constructor; setListener must run
 * before the user acts, because with no listener every callback is dropped.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.ScreenUtils;

/**
 * 提示弹框：标题、内容、小字提示，一个确认按钮和一个可选的取消按钮（cancelText 为 null 时不显示）。
 * 未点按钮而被取消（返回键、点击空白）时回调 onClear。
 */
public class HintDialog extends Dialog implements View.OnClickListener {

    private HintDialogListener listener;
    /**
     * False by default, so buttons leave the dialog open and the listener must dismiss it.
     */
    private boolean clickDismiss;

    public interface HintDialogListener {
        void onConfirm(HintDialog hintDialog);

        void onCancel(HintDialog hintDialog);

        void onClear(HintDialog hintDialog);
    }

    public HintDialog(@NonNull Context context, String title, String content, String hint,
                      String confirmText, String cancelText) {
        super(context, R.style.mDialog);
        setContentView(R.layout.dialog_hint);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // Screen width less 50 dp, leaving a margin around the centered dialog.
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 50);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        ((TextView) findViewById(R.id.tvHintTitle)).setText(title);
        ((TextView) findViewById(R.id.tvHintContent)).setText(content);
        TextView tvTips = findViewById(R.id.tvHintTips);
        tvTips.setText(hint);
        // A null or empty hint hides the tips line, while the cancel button below is hidden only
        // for null, so an empty cancelText still shows a blank button.
        tvTips.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        TextView tvConfirm = findViewById(R.id.tvHintConfirm);
        tvConfirm.setText(confirmText);
        tvConfirm.setOnClickListener(this);
        TextView tvCancel = findViewById(R.id.tvHintCancel);
        tvCancel.setText(cancelText);
        tvCancel.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        tvCancel.setOnClickListener(this);
        // dismiss() does not fire this listener, so button taps never reach onClear; only a real
        // cancel does.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClear(HintDialog.this);
                }
            }
        });
    }

    public HintDialog setListener(HintDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 点击按钮后是否关闭弹框
     */
    public HintDialog setClickDismiss(boolean clickDismiss) {
        this.clickDismiss = clickDismiss;
        return this;
    }

    /**
     * 是否可以用返回键、点击空白关闭
     */
    public HintDialog setCancelables(boolean cancelable) {
        // Back key and outside touch switch together, so one flag controls both ways to cancel.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHintConfirm:
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
            case R.id.tvHintCancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
        }
        // Runs after the listener returns, so the listener still sees the dialog open.
        if (clickDismiss) {
            dismiss();
        }
    }
}
