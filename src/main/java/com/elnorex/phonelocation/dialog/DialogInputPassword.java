/*
 * Asks for a password in a centred dialog that neither the back key nor outside touches can
 * cancel; only the close button or the listener can dismiss it. Confirm rejects blank input with a
 * short toast. Otherwise it hands the password and this dialog to the PasswordListener, which
 * decides whether to close it.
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
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.ScreenUtils;
import com.elnorex.phonelocation.util.T;

public class DialogInputPassword extends Dialog implements View.OnClickListener {
    private Context context;
    private PasswordListener passwordListener;
    private EditText etPassword;

    public DialogInputPassword setListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
        return this;
    }

    public interface PasswordListener {
        void onConfirm(String password, DialogInputPassword dialog);
    }

    public DialogInputPassword(@NonNull Context context) {
        super(context, R.style.mDialog);
        this.context = context;
        init();
    }

    private void init() {
        setCancelable(false);
        setContentView(R.layout.dialog_input_password);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(getContext(), 50);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        // The password field is the view with id etName in the password layout.
        etPassword = findViewById(R.id.etName);

        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                String password = etPassword.getText().toString();
                // Text made only of spaces counts as empty, but a non-blank password is passed on
                // with its spaces kept.
                if (password.trim().equals("")) {
                    T.show(context, "密码不能为空", Toast.LENGTH_SHORT);
                } else {
                    // The dialog is not dismissed here, so a wrong password can be retried.
                    // passwordListener must be set first, as it is called without a null check.
                    passwordListener.onConfirm(password, this);
                }
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }
}
