/*
 * Settings screen that opens the user agreement or privacy policy, logs out after a confirmation,
 * and deletes the account after a warning dialog and a password prompt. Account deletion calls the
 * API on a background thread and hands the result to the UI thread. Only a successful deletion
 * leads to logout, which resets cached credentials, location and SOS state and then opens the
 * login screen.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.dialog.DialogInputPassword;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.T;

public class Setting1Activity extends BaseActivity implements View.OnClickListener {
    private View tvLogout;
    private Switch switchs;

    @Override
    protected int layoutId() {
        return R.layout.activity_setting1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
    }

    @Override
    protected void initView() {

        findViewById(R.id.protocolRelative).setOnClickListener(this);
        findViewById(R.id.privacyRelative).setOnClickListener(this);
        findViewById(R.id.tvDeleteAccount).setOnClickListener(this);
        tvLogout = findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);
        switchs = findViewById(R.id.switchs);
        switchs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // The logout entry is hidden when the stored login config has system_auto_login on; true
        // is assumed when the key is missing.
        boolean isAutoLogin = CacheUtils.getLoginData().getConfigBoolean("system_auto_login", true);
        tvLogout.setVisibility(isAutoLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // One intent serves both documents, and the isPrivacy extra is added only for the privacy
        // policy.
        Intent intent = new Intent(context, ProtocolActivity.class);
        switch (view.getId()) {
            case R.id.protocolRelative://用户协议
                startActivity(intent);
                break;
            case R.id.privacyRelative://隐私政策
                intent.putExtra("isPrivacy", true);
                startActivity(intent);
                break;
            case R.id.tvLogout://退出登录
                logoutDialog();
                break;
            case R.id.tvDeleteAccount://注销账号
                new DialogTextViewBuilder.Builder(context, "注销账号", "注销账号后，账号信息将被永久删除，不能恢复，请您谨慎操作！", "立即注销")
                        .twoButton("取消注销")
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                super.oneClick();
                                // Confirming the warning opens the password prompt; each password
                                // entered sends one deletion request.
                                new DialogInputPassword(context).setListener((password,passwordDialog) -> requestApi(password,passwordDialog)).show();
                            }
                        }).build(false);
                break;
        }
    }

    private void requestApi(String password,DialogInputPassword passwordDialog) {
        // The service call returns its response directly, so it runs on a new thread, and all UI
        // work happens inside runOnUiThread.
        new Thread(() -> {
            CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
            ApiResponse apiResponse = service.deleteUserBySelf(new DeleteUserBySelfDto(password));
            runOnUiThread(() -> {
                // A null or unsuccessful response shows an error, using a generic text when the
                // server message is empty; the password dialog is dismissed only on success, so
                // the user can retry from it.
                if (apiResponse == null) {
                    T.show(context, "请求失败，请重试", Toast.LENGTH_SHORT);
                } else if (!apiResponse.success()) {
                    String msg = apiResponse == null ? "" : apiResponse.getMessage();
                    T.show(context, msg.equals("") ? "请求失败，请重试" : msg, Toast.LENGTH_SHORT);
                }else{
                    passwordDialog.dismiss();
                    logout();
                }
            });
        }).start();
    }

    /**
     * Credentials become empty strings, the cached location becomes 0, 0 with an empty address,
     * and is_sos is set false, so SOSActivity will not open in its sent state; save_time is
     * removed before the login screen starts.
     */
    private void logout() {
        MapView.setMapCustomEnable(false);
        MyApplication.exitApp();
        CacheUtils.setUserNamePassword("", "");
        CacheInteracter interacter = new CacheInteracter(context);
        interacter.setLatitude(0);
        interacter.setLongitude(0);
        interacter.setAddress("");
        SharePreferenceUtils.put("is_sos", false);
        SharePreferenceUtils.remove("save_time");
        startActivity(new Intent(context, LoginActivity.class));
    }

    private void logoutDialog() {
        new DialogTextViewBuilder.Builder(context, "退出", "确定退出登录？", "退出")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        logout();
                    }

                    @Override
                    public void twoClick() {

                    }
                }).build(true);
    }
}
