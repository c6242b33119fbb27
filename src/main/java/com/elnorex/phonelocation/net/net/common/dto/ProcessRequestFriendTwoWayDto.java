/*
 * Works like ProcessRequestFriendDto but also carries a remark for the requester; id, agree and
 * friendRemark are all fixed at construction.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 双向处理好友请求：同意后双方互为好友，friendRemark为给请求方的备注
 */
public class ProcessRequestFriendTwoWayDto extends BaseDto {
    private long id;
    private boolean agree;
    private String friendRemark;

    public ProcessRequestFriendTwoWayDto(long id, boolean agree, String friendRemark) {
        this.id = id;
        this.agree = agree;
        this.friendRemark = friendRemark;
    }
}
