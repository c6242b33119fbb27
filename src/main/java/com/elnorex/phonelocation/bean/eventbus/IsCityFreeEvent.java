/*
 * Wraps the server reply on whether a city is free so it can travel on EventBus; the Boolean sits
 * inside the DataResponse.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.DataResponse;

/**
 * 城市是否免费的应答
 */
public class IsCityFreeEvent {
    private final DataResponse<Boolean> cityFree;

    public IsCityFreeEvent(DataResponse<Boolean> cityFree) {
        this.cityFree = cityFree;
    }

    public DataResponse<Boolean> getCityFree() {
        return cityFree;
    }
}
