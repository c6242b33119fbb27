/*
 * Fetches one day's track on a network thread and posts the outcome on the default EventBus.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹接口，结果为 List<LocationHistory>
 */
public class HistoryInterface {

    //某天的轨迹；失败时通知空列表，code 900只通知TokenEvent
    public static void history(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            // Events are posted from the network thread, so a subscriber that updates views needs
            // a main-thread mode.
            DataResponse<List<LocationHistory>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .locationHistory(dto);
            // A success without data also takes the empty-list branch, so subscribers never
            // receive a null list.
            if (response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new ArrayList<LocationHistory>());
            }
        });
    }
}
