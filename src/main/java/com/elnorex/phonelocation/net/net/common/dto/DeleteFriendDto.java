/*
 * Names the friend to remove; it is built with the no-argument constructor and the chained setter,
 * which returns this.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 删除好友
 */
public class DeleteFriendDto extends BaseDto {
    private String otherUserName;

    public DeleteFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
