/*
 * Shows a centred two-button confirmation dialog for adding a friend. The primary button calls the
 * optional listener's onConfirm and then dismisses. The secondary button only dismisses, and
 * touches outside the dialog do not close it.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.ScreenUtils;

public class DialogAddFriendTip extends Dialog implements View.OnClickListener {

    private Context context;
    private OnClickListener listener;

    public DialogAddFriendTip setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickListener {
        void onConfirm();
    }

    public DialogAddFriendTip(@NonNull Context context) {
        super(context, R.style.mDialog);
        this.context = context;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_add_friend_tip);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            // Width is the screen width less 50 dp, as converted by ScreenUtils, and height wraps
            // the content.
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context,50);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSecondary:
                dismiss();
                break;
            case R.id.tvPrimary:
                // The listener is optional; without one, the primary button just closes the
                // dialog, as the secondary one does.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }
}
