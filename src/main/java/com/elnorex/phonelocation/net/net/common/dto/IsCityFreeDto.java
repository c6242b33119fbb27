/*
 * Carries one city name for the free-city query, fixed at construction.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 查询城市是否免费
 */
public class IsCityFreeDto extends BaseDto {
    private String cityName;

    public IsCityFreeDto(String cityName) {
        this.cityName = cityName;
    }
}
