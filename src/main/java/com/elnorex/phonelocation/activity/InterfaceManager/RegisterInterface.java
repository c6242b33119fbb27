/*
 * Wraps the registration and SMS code calls. Each runs on a network thread and posts its result on
 * the default EventBus, and no response code gets special handling.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.bean.eventbus.SendSmsCodeEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.RegisterDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;

import de.greenrobot.event.EventBus;

/**
 * 注册相关接口，结果通过EventBus通知
 */
public class RegisterInterface {

    //注册，结果为RegisterResponseBean
    public static void loadRegister(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            // The SMS code is null for plain registration. loadSmsCodeRegister sends the same
            // RegisterDto shape to a different endpoint.
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .register(new RegisterDto(userName, password, null));
            // Both registration calls post a RegisterResponseBean whether or not the server
            // accepted the request.
            EventBus.getDefault().post(toRegisterResponse(response));
        });
    }

    //短信验证码注册，结果为RegisterResponseBean
    public static void loadSmsCodeRegister(String userName, String password, String smsCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .registerBySmsCode(new RegisterDto(userName, password, smsCode));
            EventBus.getDefault().post(toRegisterResponse(response));
        });
    }

    //发送验证码，结果为SendSmsCodeEvent
    public static void sendSms(String phone) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .sendSmsCode(new SendSmsCodeDto(phone));
            // The raw ApiResponse is wrapped unchanged, so subscribers read its code and message
            // themselves.
            EventBus.getDefault().post(new SendSmsCodeEvent(response));
        });
    }

    private static RegisterResponseBean toRegisterResponse(ApiResponse response) {
        // The numeric code is turned into a string, so a code of 200 arrives as "200".
        return new RegisterResponseBean(String.valueOf(response.getCode()), response.getMessage());
    }
}
