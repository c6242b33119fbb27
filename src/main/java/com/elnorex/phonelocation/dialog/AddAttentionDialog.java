/*
 * Dialog where the user enters a phone number and a name to follow someone. The add button
 * validates the number with AppValidationMgr and hands phone and name to the listener, but leaves
 * the dialog open, so the caller decides when to dismiss. The caller can call
 * setNotInstallHintShow(true) when the other side lacks the app, and the share link then goes to
 * onShare. Only the close button dismisses it, and touches outside are ignored.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.DensityUtil;

/**
 * 添加关注：输入对方手机号和备注。对方未安装时显示提示，可分享应用给对方。
 * 点添加后弹框不关闭，由调用方根据结果关闭。
 */
public class AddAttentionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private AddListener listener;
    private EditText etName;
    private EditText etPhone;
    private View tvNotInstall;

    public interface AddListener {
        void onAddAttention(String phone, String name);

        void onShare();
    }

    public AddAttentionDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        init();
    }

    public AddAttentionDialog setListener(AddListener listener) {
        this.listener = listener;
        return this;
    }

    public void setNotInstallHintShow(boolean isShow) {
        if (tvNotInstall != null) {
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not jump when
            // it toggles.
            tvNotInstall.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_add_attention);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // Screen width less 35 dp, leaving that margin split around the centered dialog.
            params.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(35);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        tvNotInstall = findViewById(R.id.tvNotInstall);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tvShareApp).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tv_add:
                // Any earlier hint is cleared first, so it reappears only if the caller shows it
                // again for this attempt.
                setNotInstallHintShow(false);
                String phone = etPhone.getText().toString();
                // An invalid number stops here; the name is passed untrimmed and may be empty.
                if (AppValidationMgr.isInputPhoneSucceed(context, phone) && listener != null) {
                    listener.onAddAttention(phone, etName.getText().toString());
                }
                break;
            case R.id.tvShareApp:
                if (listener != null) {
                    listener.onShare();
                }
                break;
        }
    }
}
