/*
 * Carries one flag that turns sharing of the user's own location on or off, fixed at construction.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 设置是否开放本人位置
 */
public class SetSharingLocationDto extends BaseDto {
    private boolean share;

    public SetSharingLocationDto(boolean share) {
        this.share = share;
    }
}
