/*
 * Static helpers that send location requests to the server and report the outcome through the
 * default EventBus. Each method queues a task with AppExecutors.runNetworkIO. Inside that task it
 * makes a blocking call on the CommonApiService obtained from the HttpUtils singleton and then
 * posts an event, so callers never get a return value and must subscribe to the event type they
 * need. In every method that checks it, a response code of 900 posts a TokenEvent in place of the
 * normal event. No state is kept between calls.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import android.util.Log;

import com.elnorex.phonelocation.bean.eventbus.IsCityFreeEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestLocationHomeEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.AskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

public class LocationInterface {

    public static void addLocation(final AddLocationDto dto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // The call runs synchronously on the network thread. Outcomes other than code 900
                // are only logged, so no subscriber learns whether the upload worked.
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                        .addLocation(dto);
                if (apiResponse.success()) {
                    Log.d("addLocation", "addLocation = " + apiResponse.success());
                } else if (apiResponse.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    Log.d("addLocation", "addLocation = " + apiResponse.success());
                }
            }
        });
    }

    public static void lastLocation(final LastLocationDto lastLocationDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<LocationHistory> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                        .lastLocation(lastLocationDto);
                // On success the LocationHistory itself is the event, so subscribers match on that
                // type rather than on a wrapper.
                if (dataResponse.success()) {
                    EventBus.getDefault().post(dataResponse.getData());
                } else if (dataResponse.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    // A failure still posts a LocationHistory, built empty, so a subscriber
                    // waiting on that type gets an answer instead of none. That subscriber has to
                    // tell the empty object apart from real data.
                    EventBus.getDefault().post(new LocationHistory()); // 请求失败
                }
            }
        });
    }

    public static void updateLocationTime(final LastLocationDto lastLocationDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                        .updateLocationTime(lastLocationDto);
                // No branch acts on the result and no event is posted, not even for code 900.
                if (apiResponse.success()) {
                }
            }
        });
    }

    public static void isCityFree(String cityName) {
        AppExecutors.runNetworkIO(() -> {
            IsCityFreeDto isCityFreeDto = new IsCityFreeDto(cityName);
            DataResponse<Boolean> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                    .isCityFree(isCityFreeDto);
            // Unlike the other methods, success is not tested here. Any non-900 response, success
            // or failure, is wrapped whole in IsCityFreeEvent for the subscriber to inspect.
            if (dataResponse.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new IsCityFreeEvent(dataResponse));
            }
        });
    }

    public static void requestGetLocation(String targetUserName,int askForFloor){
        AppExecutors.runNetworkIO(()->{
            ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                    .askForFriendLocation(new AskForFriendLocationDto(targetUserName,askForFloor));
            // Only the code and the message are copied into the event; the subscriber decides what
            // they mean.
            RequestLocationEvent requestLocationEvent = new RequestLocationEvent();
            requestLocationEvent.setCode(apiResponse.getCode());
            requestLocationEvent.setMessage(apiResponse.getMessage());
            if (apiResponse.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(requestLocationEvent);
            }
        });
    }

    /**
     * Sends the same askForFriendLocation request as requestGetLocation but reports through
     * RequestLocationHomeEvent. This keeps subscribers of the two event types apart, so each
     * receives only answers to its own requests.
     */
    public static void requestGetLocationHome(String targetUserName,int askForFloor){
        AppExecutors.runNetworkIO(()->{
            ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                    .askForFriendLocation(new AskForFriendLocationDto(targetUserName,askForFloor));
            RequestLocationHomeEvent requestLocationEvent = new RequestLocationHomeEvent();
            requestLocationEvent.setCode(apiResponse.getCode());
            requestLocationEvent.setMessage(apiResponse.getMessage());
            if (apiResponse.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(requestLocationEvent);
            }
        });
    }

    public static void replyGetLocation(String targetUserName,int replyCode,boolean allow){
        AppExecutors.runNetworkIO(()->{
            ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                    .replyAskForFriendLocation(new ReplyAskForFriendLocationDto(targetUserName,replyCode,allow));
            // Only code 900 produces an event; every other reply, success or failure, is silent.
            if (apiResponse.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            }
        });
    }
}
