/*
 * Settings screen that shows the logged-in account name, opens the other app screens, lets the
 * user switch location sharing on or off on the server, and logs out. The sharing state lives in
 * isSwitch. requestGetShareApi loads it when the view is created, and again when a REQUEST_PAY
 * result returns OK. Each network call runs on a new background thread, and its response is
 * applied through runOnUiThreadIfAdded. The toggle changes isSwitch only after the server reports
 * success, and switching sharing off needs a confirmation first. Logout blanks the cached
 * credentials and location data before opening the login screen.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.elnorex.ad.utils.PackageUtil;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.EmergencyContactActivity;
import com.elnorex.phonelocation.activity.FeedbackActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.Setting1Activity;
import com.elnorex.phonelocation.activity.ShareActivity;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class SettingFragment extends BaseFragment {
    private View protocolRelative, aboutRelative;
    private ImageView ivTrackSwitch;
    private TextView tvTrackSwitchDescribe;
    private TextView tvLogout;
    /**
     * Local copy of the server's sharing flag. It is set only from successful responses and drives
     * setSwitch.
     */
    private boolean isSwitch;
    /**
     * An activity result with this request code and RESULT_OK makes onActivityResult reload the
     * sharing state.
     */
    public static final int REQUEST_PAY = 2002;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        initData();
        return view;
    }

    public void initData() {
        requestGetShareApi();
    }

    public void initView(View view) {
        ivTrackSwitch = view.findViewById(R.id.ivTrackSwitch);
        tvTrackSwitchDescribe = view.findViewById(R.id.tvTrackSwitchDescribe);
        protocolRelative = view.findViewById(R.id.protocolRelative);
        aboutRelative = view.findViewById(R.id.aboutRelative);
        tvLogout = view.findViewById(R.id.tvLogout);
        ivTrackSwitch.setOnClickListener(this);
        view.findViewById(R.id.ivSetting).setOnClickListener(this);
        view.findViewById(R.id.emergencyContact).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.comment).setOnClickListener(this);
        protocolRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        TextView tvPhone = view.findViewById(R.id.tvName);
        // The shown account name comes from the cached credentials.
        tvPhone.setText("账号：" + CacheUtils.getUserPassword().getUserName());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.protocolRelative:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
            case R.id.tvLogout:
                logoutDialog();
                break;
            case R.id.share:
                startActivity(new Intent(context, ShareActivity.class));
                break;
            case R.id.ivSetting:
                startActivity(new Intent(context, Setting1Activity.class));
                break;
            case R.id.emergencyContact:
                startActivity(new Intent(context, EmergencyContactActivity.class));
                break;
            case R.id.ivTrackSwitch:

                // Turning sharing off asks for confirmation. Turning it on sends the request at
                // once.
                if (isSwitch) {
                    new DialogTextViewBuilder.Builder(context, "关闭开放位置", "关闭开放位置后，你的好友将不能查看你的位置信息", "是").twoButton("否").listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            // Only the first button's callback sends the request, so choosing the
                            // other button leaves sharing unchanged.
                            requestSetShareApi(false);
                        }
                    }).build(true);
                } else {
                    requestSetShareApi(true);
                }
                break;
            case R.id.feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.comment:
                PackageUtil.giveHaoping(context);
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
        }
    }

    private void requestGetShareApi() {
        showProgress();
        // The service call runs on a new thread, and its result is handed back to the UI thread
        // only through runOnUiThreadIfAdded.
        new Thread(() -> {
            DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));
            runOnUiThreadIfAdded(() -> {
                hideProgress();
                // A null response counts as a failed request. A non-success response shows the
                // server's message instead. In both cases isSwitch is left as it was.
                if (response == null) {
                    Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!response.success()) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server's answer replaces the local flag, and the switch image and caption
                // are redrawn to match.
                isSwitch = response.getData();
                setSwitch();
            });
        }).start();
    }

    private void requestSetShareApi(boolean isShare) {
        showProgress();
        new Thread(() -> {
            ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).setShareMyLocation(new SetSharingLocationDto(isShare));
            runOnUiThreadIfAdded(() -> {
                hideProgress();
                if (apiResponse == null) {
                    Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!apiResponse.success()) {
                    Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Flips the current local value instead of storing isShare. For example, if
                // sharing is on and the user confirms turning it off, a success changes isSwitch
                // from true to false.
                isSwitch = !isSwitch;
                setSwitch();
            });
        }).start();
    }

    private void setSwitch() {
        // The image and caption are both derived from isSwitch, so they always change together.
        ivTrackSwitch.setImageResource(isSwitch ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
        tvTrackSwitchDescribe.setText(isSwitch ? "（好友能看您位置）" : "（拒绝好友看您位置）");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads sharing only when the result carries this fragment's request code and the called
        // activity returned OK.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    private void logoutDialog() {
        new DialogTextViewBuilder.Builder(context, "退出", "确定退出登录？", "退出").twoButton("取消").listener(new DialogTextViewBuilder.DialogOnClickListener() {
            @Override
            public void oneClick() {
                // Turns off the custom map style before leaving.
                MapView.setMapCustomEnable(false);
                MyApplication.exitApp();
                // Blanks the stored user name and password, resets the cached latitude and
                // longitude to 0.0 and the address to empty, and clears the SOS flag and the saved
                // time, then opens the login screen.
                CacheUtils.setUserNamePassword("", "");
                CacheInteracter interacter = new CacheInteracter(context);
                interacter.setLatitude(0.0);
                interacter.setLongitude(0.0);
                interacter.setAddress("");
                SharePreferenceUtils.put("is_sos", false);
                SharePreferenceUtils.remove("save_time");
                startActivity(new Intent(context, LoginActivity.class));
            }

            @Override
            public void twoClick() {

            }
        }).build(true);
    }
}
