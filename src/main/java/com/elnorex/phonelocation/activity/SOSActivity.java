/*
 * Runs an emergency-help screen: a 10-second countdown that, unless the user cancels it, sends the
 * cached location, address and network name as an SOS through SosInterface. Server replies arrive
 * as EventBus events on the main thread. A successful SOS sets the persisted is_sos flag and
 * switches the screen to its sent state, and a successful I-am-safe reply clears the flag and
 * closes the screen. While the flag is set, reopening the screen skips the countdown and the back
 * key is refused. A separate button dials 110 and asks for the call permission first on API 23 and
 * later.
 */
package com.elnorex.phonelocation.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.NetworkUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.SosInterface;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.ApiSendIsafeResponse;
import com.elnorex.phonelocation.net.net.ApiSendSosResponse;
import com.elnorex.phonelocation.net.net.common.dto.SendSosDto;
import com.elnorex.phonelocation.util.AppPhoneMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

public class SOSActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCallPolice, tvCancelAndSafety, tvCountDownHint;
    private ImageView ivCountDownNumber, ivCountDownIcon;
    private TimeCount timeCount;
    /**
     * Stays false during the countdown and is set true by showCountDownOver; it decides whether
     * the second button cancels the countdown or sends I-am-safe.
     */
    private boolean isCountDownOver;

    @Override
    protected int layoutId() {
        return R.layout.activity_sos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // showCountDownOver changes views that initView looks up, so those views must already be
        // bound when super.onCreate returns.
        boolean isSos = (boolean) SharePreferenceUtils.get("is_sos", false);
        if (isSos) {
            showCountDownOver();
        } else {
            initTimeCountDown();
        }
    }

    private void initTimeCountDown() {
        // The extra 500 ms makes the first tick's whole-second value 10 rather than 9: 10500 /
        // 1000 = 10, then about 9500 gives 9, and so on, matching the digit images.
        timeCount = new TimeCount(10500, 1000);
        timeCount.start();
    }

    @Override
    protected void initView() {

        ivCountDownNumber = findViewById(R.id.ivCountDownNumber);
        ivCountDownIcon = findViewById(R.id.ivCountDownIcon);
        tvCountDownHint = findViewById(R.id.tvCountDownHint);
        tvCallPolice = findViewById(R.id.tvCallPolice);
        tvCancelAndSafety = findViewById(R.id.tvCancelAndSafety);

        tvCallPolice.setOnClickListener(this);
        tvCancelAndSafety.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvCallPolice://拨打电话
                // Runtime permissions start at API 23; below that the call permission is granted
                // at install, so the number is dialled directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    new RxPermissions(SOSActivity.this)
                            .requestEach(Manifest.permission.CALL_PHONE)
                            .subscribe(new Consumer<Permission>() {
                                @Override
                                public void accept(Permission permission) throws Exception {
                                    if (permission.granted) {
                                        AppPhoneMgr.callPhone(context, "110");
                                    } else {
                                        T.showShort(context, "请打开拨打电话权限");
                                    }

                                }
                            });
                } else {
                    AppPhoneMgr.callPhone(context, "110");
                }

                break;
            case R.id.tvCancelAndSafety://取消或者我已安全
                if (!isCountDownOver) {//未倒数完毕--取消
                    // Stopping the timer before finishing means onFinish cannot send an SOS after
                    // the user has cancelled.
                    timeCountDownCancel();
                    finish();
                } else {//发送isafe
                    // Once the SOS has gone out, this button sends I-am-safe instead, and the
                    // screen stays open until requestISafe sees code 0.
                    SosInterface.sendISafe();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestISafe(ApiSendIsafeResponse apiSendIsafeResponse) {
        // Code 0 clears the persisted flag before closing, so the next opening starts a fresh
        // countdown and back works again; any other code only shows the server message.
        if (apiSendIsafeResponse.getCode() == 0) {
            SharePreferenceUtils.put("is_sos", false);
            T.showShort(context, "成功");
            finish();
        } else {
            T.showShort(context, apiSendIsafeResponse.getMessage());
        }
    }

    private void showCountDownOver() {
        ivCountDownNumber.setVisibility(View.INVISIBLE);
        ivCountDownIcon.setVisibility(View.INVISIBLE);
        tvCountDownHint.setText("已向你的紧急联系人发送了求助消息，TA可以查看到你的位置信息。");
        tvCancelAndSafety.setText("我已安全");
        tvCancelAndSafety.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvCancelAndSafety.setBackgroundResource(R.drawable.green_frame_button_selector);
        isCountDownOver = true;
    }

    private void sendSos() {
        // On Wi-Fi the name is the SSID, otherwise the network type; double quotes are then
        // stripped, so a value wrapped in quotes such as "Home" becomes Home.
        String netName = NetworkUtil.isWifiConnected(context) ? NetUtil.getConnectWifiSsid(context) : NetUtil.getNetworkType(context);
        netName = netName.replaceAll("\"", "");
        // Latitude, longitude and address are read from the values CacheInteracter has stored, not
        // from a new location fix.
        CacheInteracter interacter = new CacheInteracter(context);
        SendSosDto sendSosDto = new SendSosDto();
        sendSosDto.setLatituide(interacter.getLatitude());
        sendSosDto.setLogituide(interacter.getLongitude());
        sendSosDto.setNetName(netName);
        sendSosDto.setAddress(interacter.getAddress());
        SosInterface.sendSos(sendSosDto);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestSendSos(ApiSendSosResponse apiSendSosResponse) {
        // The flag is stored only after the server accepts the SOS; on failure the countdown views
        // stay hidden by onFinish, but the button still cancels because isCountDownOver stays
        // false.
        if (apiSendSosResponse.getCode() == 0) {
            SharePreferenceUtils.put("is_sos", true);
            showCountDownOver();

        } else {
            T.showShort(context, apiSendSosResponse.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys keep their own actions. Back is consumed here and acts as onBackPressed only
        // while no SOS is active.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        boolean isSos = (boolean) SharePreferenceUtils.get("is_sos", false);
        if (isSos) {
            T.showShort(context, "请将状态设置我已安全");
        } else {
            onBackPressed();
        }
        return true;
    }

    private void showNumberCountDown(int second) {
        // The 10 image is the default, so the image is set even for a value outside 0 to 10.
        int drawable = R.drawable.ic_10;
        switch (second) {
            case 0:
                drawable = R.drawable.ic_0;
                break;
            case 1:
                drawable = R.drawable.ic_1;
                break;
            case 2:
                drawable = R.drawable.ic_2;
                break;
            case 3:
                drawable = R.drawable.ic_3;
                break;
            case 4:
                drawable = R.drawable.ic_4;
                break;
            case 5:
                drawable = R.drawable.ic_5;
                break;
            case 6:
                drawable = R.drawable.ic_6;
                break;
            case 7:
                drawable = R.drawable.ic_7;
                break;
            case 8:
                drawable = R.drawable.ic_8;
                break;
            case 9:
                drawable = R.drawable.ic_9;
                break;
            case 10:
                drawable = R.drawable.ic_10;
                break;
        }
        ivCountDownNumber.setImageResource(drawable);
    }

    private void timeCountDownCancel() {
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长, 和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The null checks guard against the timer firing before the views are bound; if any of
            // them is null, nothing happens here and no SOS is sent.
            if (ivCountDownNumber != null && ivCountDownIcon != null && tvCountDownHint != null) {
                ivCountDownNumber.setVisibility(View.INVISIBLE);
                ivCountDownIcon.setVisibility(View.INVISIBLE);
                tvCountDownHint.setText("");
                sendSos();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (ivCountDownNumber != null && tvCountDownHint != null) {
                // Integer division truncates, so 7450 ms left shows 7 on both the digit image and
                // the hint.
                int seconds = (int) (millisUntilFinished / 1000);
                showNumberCountDown(seconds);
                tvCountDownHint.setText(seconds + "S倒计时后发起求助");
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a running countdown from sending an SOS after the screen is
        // destroyed; unregistering pairs with the registration in onCreate.
        super.onDestroy();
        timeCountDownCancel();
        EventBus.getDefault().unregister(this);
    }

}
