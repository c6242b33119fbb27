/*
 * Screen that takes a phone number and password, checks the network and that neither field is
 * empty, then hands the credentials to WelecomeInterface.registerLogin and waits for the answer on
 * EventBus. The activity registers with the bus in initView and unregisters in onDestroy, so
 * loginEventBus fires only while the screen exists. A successful AutoLoginEvent opens MainActivity
 * and closes this screen; any other result shows the event's message or a fallback text. The
 * register link reads a stored flag to choose between the SMS and the plain registration screen.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.WelecomeInterface;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 登录界面：手机号和密码登录，结果通过AutoLoginEvent返回
 */
public class LoginActivity extends BaseActivity {
    private EditText username_edt, password_edt;

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Registered here and removed only in onDestroy, so a result that arrives while the screen
        // is in the background is still handled.
        EventBus.getDefault().register(this);
        setTitle("登录");
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        findViewById(R.id.btLogin).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                login();
                break;
            case R.id.tvRegister:
                // 启动配置要求短信验证码时走短信注册
                boolean needSms = (boolean) SharePreferenceUtils.get("need_sms_verification_code", false);
                // The flag defaults to false when it was never stored, which picks the plain
                // RegisterActivity.
                startActivity(new Intent(this, needSms ? RegisterSmsActivity.class : RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(this, "请连接网络");
            return;
        }
        // Both fields are trimmed, so input of only spaces counts as empty and is rejected below.
        String username = username_edt.getText().toString().trim();
        String password = password_edt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showShort(this, getString(R.string.username_not_null));
        } else if (TextUtils.isEmpty(password)) {
            T.showShort(this, getString(R.string.password_not_null));
        } else {
            hideKeyboard();
            // The progress stays visible until an AutoLoginEvent arrives, since loginEventBus is
            // the only place that hides it.
            showProgress();
            WelecomeInterface.registerLogin(username, password);
        }
    }

    /**
     * Delivered on the main thread, so views and startActivity can be used directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent loginEvent) {
        hideProgress();
        if (loginEvent.isSuccess()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // A null or empty message falls back to a generic failure text.
            T.showShort(this, TextUtils.isEmpty(loginEvent.getMessage()) ? "登录失败" : loginEvent.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
