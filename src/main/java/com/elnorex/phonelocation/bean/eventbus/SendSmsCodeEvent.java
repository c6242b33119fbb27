/*
 * Carries the raw ApiResponse of the SMS code request over EventBus, leaving its reading to the
 * subscriber.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.ApiResponse;

/**
 * 发送短信验证码的应答
 */
public class SendSmsCodeEvent {
    private final ApiResponse apiResponse;

    public SendSmsCodeEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
