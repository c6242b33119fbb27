/*
 * Splash screen that decides whether to open MainActivity or LoginActivity. onCreate records the
 * start time and requests the config. The ConfigEvent handler stores config flags and starts a
 * chain: protocol consent, then the location permission request, then autoLogin. autoLogin either
 * sends a login, whose AutoLoginEvent later arrives at loginEventBus, or schedules message 0
 * directly. Both paths hold the splash until at least 1500 ms after onCreate and end in handler,
 * which opens the next screen and finishes this one. The EventBus registration lasts from initView
 * until onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.WelecomeInterface;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.dialog.FirstProtocolDialog;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Start time taken in onCreate, used by both timers to measure how long the splash has been
     * shown.
     */
    private long mTime = 0;
    /**
     * Set from the system_auto_login config value, and false when the map or the key is missing.
     */
    private boolean isAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mTime = System.currentTimeMillis();
        setContentView(R.layout.activity_welcome);
        initView();
        // The config reply comes back as a ConfigEvent, which this activity can receive because
        // initView has already registered it.
        WelecomeInterface.getConfig();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void configEventBus(ConfigEvent configEvent) {
        int type = configEvent.getType();
        // Types 0 and 1 only show a toast and stop the flow here. With back disabled, the splash
        // stays on screen.
        if (type == 0) {
            Toast.makeText(this, "网络未打开，请打开网络重试", Toast.LENGTH_SHORT).show();
        } else if (type == 1) {
            Toast.makeText(this, "请求配置失败，请重新打开App", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = configEvent.getMap();
            if (map != null && map.containsKey("need_sms_verification_code")) {
                // Stored as a boolean; any value other than "true" in any letter case becomes
                // false.
                SharePreferenceUtils.put("need_sms_verification_code", Boolean.parseBoolean(configEvent.getMap().get("need_sms_verification_code")));
            }

            if (map != null && map.containsKey("system_auto_login")) {
                isAutoLogin = Boolean.parseBoolean(map.get("system_auto_login"));

            } else {
                isAutoLogin = false;
            }

            protocol();
        }


    }

    private void protocol() {
        // Consent is asked only until the flag is stored; later launches go straight to
        // permission. Rejecting closes the activity.
        boolean isReadProtocol = (boolean) SharePreferenceUtils.get("is_read_protocol", false);
        if (!isReadProtocol) {
            FirstProtocolDialog dialog = new FirstProtocolDialog(this);
            dialog.setListener(new FirstProtocolDialog.ProtocolClickListener() {
                @Override
                public void onConsent() {
                    SharePreferenceUtils.put("is_read_protocol", true);
                    WelcomeActivity.this.permission();
                }

                @Override
                public void onReject() {
                    WelcomeActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            permission();
        }

    }

    //获取权限
    private void permission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> autoLogin());
    }

    private void autoLogin() {
        String name;
        String password;

        if (isAutoLogin) {
            // Auto-login mode logs in with the device fingerprint as user name and a fixed
            // password.
            name = new BaseDto().deviceFingerPrint;
            password = "123456";
        } else {
            name = CacheUtils.getUserPassword().getUserName();
            password = CacheUtils.getUserPassword().getPassword();
            // In manual mode, a stored pair equal to the auto-login pair is wiped along with the
            // login data. It is therefore not submitted, and control falls to the timer below.
            if (!TextUtils.isEmpty(name) && name.equals(new BaseDto().deviceFingerPrint) && !TextUtils.isEmpty(password) && password.equals("123456")) {
                //清空之前自动登录留下的数据
                CacheUtils.setLoginData(new LoginVO());
                CacheUtils.setUserNamePassword("", "");
                name = "";
                password = "";
            }
        }
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            // On this path the result arrives later as an AutoLoginEvent, so no timer is set here.
            WelecomeInterface.registerLogin(name, password);
            return;
        }
        long end = System.currentTimeMillis();
        // The delay tops the splash up to 1500 ms. If 400 ms have passed since onCreate, the delay
        // is 1100. If 2000 ms have passed, it is -500 and is clamped to 0.
        long time = 1500 - (end - mTime);
        // Clearing any pending message 0 keeps repeated calls from navigating more than once.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, time < 0 ? 0 : time);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent loginEvent) {
        long end = System.currentTimeMillis();
        long time = 1500 - (end - mTime);
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        // The event rides in msg.obj so the delayed handler can read its success flag.
        message.obj = loginEvent;
        handler.removeMessages(message.what);
        handler.sendMessageDelayed(message, time < 0 ? 0 : time);
    }

    private void initView() {
        EventBus.getDefault().register(this);
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(PublicUtil.getAppName());
        TextView tvVersion = findViewById(R.id.tvVersionName);
        tvVersion.setText("V" + PublicUtil.getVersionName());
    }


    @Override
    public void onBackPressed() {
        //不执行父类点击事件
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Both cases call newDeviceUser before navigating. Case 0 sent no login and
                    // always opens LoginActivity.
                    WelecomeInterface.newDeviceUser();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 1:
                    WelecomeInterface.newDeviceUser();
                    AutoLoginEvent response = (AutoLoginEvent) msg.obj;
                    // A null event is treated as a failed login and leads to LoginActivity.
                    if (response == null || !response.isSuccess()) {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView; without it the finished activity would stay
        // subscribed to events.
        EventBus.getDefault().unregister(this);
    }

}
