/*
 * Registers a new account with a phone number, an SMS verification code and a password entered
 * twice. Tapping the code link checks the phone and asks RegisterInterface to send a code. The
 * reply comes back as a SendSmsCodeEvent on the main thread and, on success, starts a 90-second
 * countdown that blocks repeat requests. Tapping register runs the field checks, shows the
 * protocol dialog and, once the user confirms, submits the captured values. The
 * RegisterResponseBean delivered by EventBus decides whether the screen closes.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.RegisterInterface;
import com.elnorex.phonelocation.bean.eventbus.SendSmsCodeEvent;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterSmsActivity extends BaseActivity {
    // 注册界面的用户名输入框
    private EditText username_edt, etSmsCode;
    // 密码输入框
    private EditText password_edt;
    // 确认密码输入框
    private EditText confirm_edt;
    // 协议
    private TextView tvProtocol;
    // 注册界面的用户名
    private String username;
    // 输入的两次密码
    private String password, confirmPwd;
    // 验证码
    private String smsCode;

    private SmsCountDownTimer mCountDownTimer;
    private TextView tvGetSmsCode;

    @Override
    protected int layoutId() {
        return R.layout.activity_register_sms;
    }

    @Override
    protected void initView() {
        // Must happen before any request is sent, because both replies reach this activity only as
        // EventBus events to its subscriber methods; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setTitle("注册");
        showBack();
        initViews();
    }

    private void initViews() {
        // The timer runs for 90000 ms with a tick each 1000 ms, so the link label counts down
        // about once a second from roughly 90秒.
        mCountDownTimer = new SmsCountDownTimer(90000, 1000);
        etSmsCode = findViewById(R.id.etSmsCode);
        tvGetSmsCode = findViewById(R.id.tvGetSmsCode);
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        confirm_edt = findViewById(R.id.con_edt);
        tvProtocol = findViewById(R.id.tvProtocol);

        tvGetSmsCode.setOnClickListener(this);

        findViewById(R.id.ivRegister).setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProtocol://协议
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.ivRegister://注册
                register();
                break;
            case R.id.tvGetSmsCode://获取短信验证码
                String phone = username_edt.getText().toString();
                // Only a number that passes isPhone is sent; otherwise a toast is shown and
                // nothing is requested.
                if (!AppValidationMgr.isPhone(phone)) {
                    T.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    return;
                } else {
                    RegisterInterface.sendSms(phone);
                }
                break;

        }
    }

    private void register() {
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(this, "请连接网络");
            return;
        } else {

            // 取得用户输入的用户名 密码 确认密码
            username = username_edt.getText().toString().trim();
            password = password_edt.getText().toString().trim();
            confirmPwd = confirm_edt.getText().toString().trim();
            smsCode = etSmsCode.getText().toString().trim();
            // The checks run in a fixed order, and the first failure shows its toast and returns,
            // so each tap shows at most one message; for example an empty code with a short
            // password reports only the missing code.
            if (TextUtils.isEmpty(username)) {
                T.showShort(this, getString(R.string.username_not_null));
                return;
            }
            if (TextUtils.isEmpty(smsCode)) {
                T.showShort(this, getString(R.string.sms_not_null));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                T.showShort(this, getString(R.string.password_not_null));
                return;
            }
            if (TextUtils.isEmpty(confirmPwd)) {
                T.showShort(this, getString(R.string.confirm_password_not_null));
                return;
            }
            // Both passwords must be 6 to 16 characters after trimming: a 5-character password
            // stops here and a 17-character one stops at the next check.
            if (password.length() < 6) {
                // 密码小于六位 不能少于6位
                T.showShort(this, getString(R.string.password_length_not_short_six));
                return;
            }
            if (password.length() > 16) {
                // 密码大于16位 不能超过16位
                T.showShort(this, getString(R.string.confirm_password_length_not_long_32));
                return;
            }
            if (confirmPwd.length() < 6) {
                // 确认密码小于6位
                T.showShort(this, getString(R.string.confirm_password_length_not_short_six));
                return;
            }
            if (confirmPwd.length() > 16) {
                // 确认密码大于16位
                T.showShort(this, getString(R.string.confirm_password_length_not_long_32));
                return;
            }
            if (!AppValidationMgr.isPhone(username)) {
                // 用户名非手机号
                T.showShort(this, getString(R.string.username_only_input_phone_number));
                return;
            }
            if (AppValidationMgr.hasSpecialCharacter(password)) {
                // 密码只能输入字符和数字
                T.showShort(this, getString(R.string.password_only_input_char_and_number));
                return;
            }
            if (AppValidationMgr.hasSpecialCharacter(confirmPwd)) {
                // 确认密码只能输入字符和数字
                T.showShort(this, getString(R.string.confirm_password_only_input_char_and_number));
                return;
            }
            // The passwords are compared only after each has passed the length and character
            // checks, so this message means both were acceptable on their own.
            if (!confirmPwd.equals(password)) {
                // 两次密码不同
                T.showShort(this, getString(R.string.password_compare_fail));
                return;
            }

            // Registration is sent only if the user accepts the protocol dialog; cancelling leaves
            // the form as it is, so they can tap register again.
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
        RegisterInterface.loadSmsCodeRegister(username, password, smsCode);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps its callbacks from touching the label after the activity is
        // gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean responseBean) {
        // A head result code equal to the string "0" means success and closes the screen; any
        // other code shows the server's message and keeps the form for another attempt.
        if ("0".equals(responseBean.getHead().getResultCode())) {
            T.showShort(this, "注册成功!");
            finish();
        } else {
            T.showShort(this, responseBean.getHead().getResultMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSmsEventBus(SendSmsCodeEvent event) {
        if (event != null) {
            ApiResponse apiResponse = event.getApiResponse();
            // Only a successful send starts the countdown, so a failed request leaves the link
            // clickable for an immediate retry.
            if (apiResponse.success()) {
                T.show(context, "验证码已发送", Toast.LENGTH_SHORT);
                mCountDownTimer.start();
            } else {
                T.show(context, apiResponse.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }


    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicks are turned off on every tick, so no new code can be requested until onFinish
            // turns them back on; the label shows whole seconds left, e.g. 45300 ms gives 45秒.
            tvGetSmsCode.setClickable(false);
            tvGetSmsCode.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            tvGetSmsCode.setText("重新获取");
            tvGetSmsCode.setClickable(true);
        }
    }
}
