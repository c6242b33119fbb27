/*
 * Shows a centred dialog for entering a friend's phone number to search for. Tapping the location
 * button passes the raw text to the Listener without checks and leaves the dialog open. Only the
 * close button dismisses it, since outside touches are ignored.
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
import com.elnorex.phonelocation.util.DensityUtil;

public class FriendSeekDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Listener listener;
    private EditText etPhone;

    public FriendSeekDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public interface Listener {
        void onSearch(String phone);
    }

    public FriendSeekDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_friend_seek);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            // Same sizing as the add-friend dialog: the screen width less 35 dp, with height
            // wrapping the content.
            params.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(35);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        etPhone = findViewById(R.id.etPhone);
        findViewById(R.id.tvLocation).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tvLocation:
                String friendPhone = etPhone.getText().toString();
                // listener must be set by now; an empty field is passed on as an empty string.
                listener.onSearch(friendPhone);
                break;
        }
    }
}
