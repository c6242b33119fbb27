/*
 * Carries the user name whose location-sharing flag is being asked, fixed at construction.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 查询某用户是否开放位置
 */
public class IsUserLocationSharedDto extends BaseDto {
    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
