/*
 * Answers one friend request by its id; agree picks accept or refuse, and both are fixed at
 * construction.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 处理好友请求：id为请求id
 */
public class ProcessRequestFriendDto extends BaseDto {
    private long id;
    private boolean agree;

    public ProcessRequestFriendDto(long id, boolean agree) {
        this.id = id;
        this.agree = agree;
    }
}
