/*
 * Runs the startup config request, the login and the device report on network threads. Config and
 * login post their outcome on the default EventBus, and a successful login also stores the session
 * in CacheUtils.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.NetUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 启动和登录的接口，结果通过EventBus通知
 */
public class WelecomeInterface {

    //获取启动配置，结果为ConfigEvent
    public static void getConfig() {
        AppExecutors.runNetworkIO(() -> {
            // The connectivity check runs inside the background task, so a missing network is
            // reported as a NO_NETWORK event instead of as a request failure.
            if (!NetUtil.isNetWorkAvailable(MyApplication.getContext())) {
                EventBus.getDefault().post(new ConfigEvent(ConfigEvent.NO_NETWORK, null));
                return;
            }
            DataResponse<Map<String, String>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .config(new BaseDto());
            // Success posts LOADED with the server's map. Any other result posts FAILED with null.
            if (response.success()) {
                EventBus.getDefault().post(new ConfigEvent(ConfigEvent.LOADED, response.getData()));
            } else {
                EventBus.getDefault().post(new ConfigEvent(ConfigEvent.FAILED, null));
            }
        });
    }

    //登录，成功时保存登录数据和账号密码，结果为AutoLoginEvent
    public static void registerLogin(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .registerLogin(new LoginDto(userName, password));
            if (response.success() && response.getData() != null) {
                // The login data and credentials are cached before the event is posted, so a
                // subscriber reacting to success can already read them from CacheUtils.
                CacheUtils.setLoginData(response.getData());
                CacheUtils.setUserNamePassword(userName, password);
                EventBus.getDefault().post(new AutoLoginEvent(true, response.getMessage()));
            } else {
                // A success without data also lands here and is reported as a failed login with
                // the server's message.
                EventBus.getDefault().post(new AutoLoginEvent(false, response.getMessage()));
            }
        });
    }

    //上报本设备，不通知结果
    public static void newDeviceUser() {
        AppExecutors.runNetworkIO(() -> HttpUtils.getInstance().getService(CommonApiService.class)
                .newDeviceUser(new BaseDto()));
    }
}
