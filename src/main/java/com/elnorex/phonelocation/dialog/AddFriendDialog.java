/*
 * Shows a centred dialog where the user types a friend's phone number and an optional name.
 * Tapping add hides the not-installed hint, checks the phone through
 * AppValidationMgr.isInputPhoneSucceed and, only when that passes, hands phone and name to the
 * AddListener. The dialog stays open after that, so the caller decides when to dismiss it and can
 * call setNotInstallHintShow to report a result back.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.DensityUtil;

public class AddFriendDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Must be set through setListener before add is tapped, since onClick calls it without a null
     * check.
     */
    private AddListener addListener;
    private AppCompatEditText etName;
    private AppCompatEditText etPhone;
    private View tvNotInstall;

    public AddFriendDialog setListener(AddListener addListener) {
        this.addListener = addListener;
        return this;
    }

    public interface AddListener {
        void onFriendQuery(String phone, String name);
    }

    public AddFriendDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        init();
    }

    /**
     * INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift when it
     * toggles; the null check covers a layout without that view.
     */
    public void setNotInstallHintShow(boolean isShow) {
        if (tvNotInstall != null) {
            tvNotInstall.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_add_friend);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            // Width is the screen width less 35 dp, converted by DensityUtil, and height wraps the
            // content.
            params.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(35);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        tvNotInstall = findViewById(R.id.tvNotInstall);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tv_add:
                // Clears any earlier not-installed hint before each new attempt, so it only shows
                // for the latest query.
                setNotInstallHintShow(false);
                String friendPhone = etPhone.getText().toString();
                if (AppValidationMgr.isInputPhoneSucceed(context, friendPhone)){
                    // The name is passed exactly as typed, even when empty.
                    addListener.onFriendQuery(friendPhone,etName.getText().toString());
                }
                break;
        }
    }
}
