/*
 * Registers an account whose username must be a phone number. register checks the inputs locally
 * and, once the user accepts a ProtocolDialog, loadRegister hands the stored username and password
 * to RegisterInterface. The server reply arrives as a RegisterResponseBean on EventBus in
 * registerEventBus, which closes the screen on success or shows the server's message. Registration
 * in initView and unregistration in onDestroy bracket that subscriber.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.RegisterInterface;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity {


    /**
     * These three are fields, not locals, because loadRegister reads them later from the dialog's
     * OK callback.
     */
    private String confirmPwd;
    private String password;
    private String username;
    private EditText username_edt, password_edt, confirm_edt;
    private TextView tvProtocol;

    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // 注册当前Activity
        EventBus.getDefault().register(this);
        setTitle("注册");
        showBack();
        initViews();
    }

    private void initViews() {
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        confirm_edt = findViewById(R.id.con_edt);
        tvProtocol = findViewById(R.id.tvProtocol);
        // The activity itself is the click listener; onClick dispatches by view id.
        findViewById(R.id.ivRegister).setOnClickListener(this);
        tvProtocol.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProtocol:
                // Started without the isPrivacy extra, so ProtocolActivity shows the user
                // agreement.
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.ivRegister:
                register();
                break;

            default:
                break;
        }
    }

    private void register() {
        // The network check comes before any input is read.
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(this, "请连接网络");
            return;
        }
        // All three values are trimmed, so lengths below count no leading or trailing spaces.
        username = username_edt.getText().toString().trim();
        password = password_edt.getText().toString().trim();
        confirmPwd = confirm_edt.getText().toString().trim();
        // The chain stops at the first failing rule and shows just that message. Order: empty
        // fields, then lengths of 6 to 16 for both passwords, phone format, special characters,
        // and equality. Example: password "abc12" fails on length (5 < 6) before the two passwords
        // are compared.
        if (TextUtils.isEmpty(username)) {
            T.showShort(this, getString(R.string.username_not_null));
        } else if (TextUtils.isEmpty(password)) {
            T.showShort(this, getString(R.string.password_not_null));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            T.showShort(this, getString(R.string.confirm_password_not_null));
        } else if (password.length() < 6) {
            T.showShort(this, getString(R.string.password_length_not_short_six));
        } else if (password.length() > 16) {
            T.showShort(this, getString(R.string.confirm_password_length_not_long_32));
        } else if (confirmPwd.length() < 6) {
            T.showShort(this, getString(R.string.confirm_password_length_not_short_six));
        } else if (confirmPwd.length() > 16) {
            T.showShort(this, getString(R.string.confirm_password_length_not_long_32));
        } else if (!AppValidationMgr.isPhone(username)) {
            T.showShort(this, getString(R.string.username_only_input_phone_number));
        } else if (AppValidationMgr.hasSpecialCharacter(password)) {
            T.showShort(this, getString(R.string.password_only_input_char_and_number));
        } else if (AppValidationMgr.hasSpecialCharacter(confirmPwd)) {
            T.showShort(this, getString(R.string.confirm_password_only_input_char_and_number));
        } else if (!confirmPwd.equals(password)) {
            T.showShort(this, getString(R.string.password_compare_fail));
        } else {
            // Registration is sent only from onOk; cancelling does nothing, and the inputs remain
            // for another try.
            new ProtocolDialog(this, true, 0).setListener(new ProtocolDialog.OnClickListener() {
                @Override
                public void onOk() {
                    loadRegister();
                }

                @Override
                public void onCancel() {

                }
            }).show();

        }
    }

    private void loadRegister() {
        // Uses the values stored by register(), not the current text of the fields.
        RegisterInterface.loadRegister(username, password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册当前Activity
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理注册结果
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean registerResponse) {
        // A result code of "0" means success; "0".equals stays false for a null code, so that case
        // shows the server message and the screen stays open.
        if ("0".equals(registerResponse.getHead().getResultCode())) {
            T.showShort(this, "注册成功!");
            finish();
        } else {
            T.showShort(this, registerResponse.getHead().getResultMsg());
        }
    }
}
