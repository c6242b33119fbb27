/*
 * Sets a new remark for one friend; both setters return this for chaining, and otherUserName can
 * come from UserVO.getUserName().
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 修改好友备注
 */
public class UpdateFriendRemarkDto extends BaseDto {
    private String otherUserName;
    private String friendRemark;

    public UpdateFriendRemarkDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public UpdateFriendRemarkDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }
}
