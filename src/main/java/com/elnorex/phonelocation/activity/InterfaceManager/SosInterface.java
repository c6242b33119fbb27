package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.bean.eventbus.SosListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.ApiSendIsafeResponse;
import com.elnorex.phonelocation.net.net.ApiSendSosResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.ReceivedSosListDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSosDto;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * SOS接口，结果通过EventBus通知；code 900只通知TokenEvent
 */
public class SosInterface {

    //发送求助，结果为ApiSendSosResponse
    public static void sendSos(SendSosDto sendSosDto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .sendSos(sendSosDto);
            // Only the code and message are copied. The separate ApiSendSosResponse type is what
            // lets a subscriber tell this result from the safe-status result, which is filled the
            // same way.
            ApiSendSosResponse apiResponse = new ApiSendSosResponse();
            apiResponse.setCode(response.getCode());
            apiResponse.setMessage(response.getMessage());
            // In the 900 case the ApiSendSosResponse built above is discarded, so a listener
            // waiting for it gets nothing.
            if (900 == apiResponse.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(apiResponse);
            }
        });
    }

    //我已安全，结果为ApiSendIsafeResponse
    public static void sendISafe() {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .sendISafe(new BaseDto());
            // Same copy as in sendSos, but into ApiSendIsafeResponse, with an empty BaseDto as the
            // request.
            ApiSendIsafeResponse apiResponse = new ApiSendIsafeResponse();
            apiResponse.setCode(response.getCode());
            apiResponse.setMessage(response.getMessage());
            if (900 == apiResponse.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(apiResponse);
            }
        });
    }

    //收到的SOS列表，结果为SosListEvent（失败时列表为null）
    public static void getSosList(ReceivedSosListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<SosInfoVO>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .receivedSosList(dto);
            // Unlike the other list calls, success without data still counts as success and gives
            // an empty list. This keeps null free to mean a failed request in SosListEvent.
            if (response.success()) {
                List<SosInfoVO> data = response.getData();
                EventBus.getDefault().post(new SosListEvent(data == null ? new ArrayList<SosInfoVO>() : data));
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new SosListEvent(null));
            }
        });
    }
}
