/*
 * Answers a friend's location request with the target user, a reply code stored as given and
 * whether to allow it, all set at construction.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 答复好友的位置请求
 */
public class ReplyAskForFriendLocationDto extends BaseDto {
    private String targetUserName;
    private int replyCode;
    private boolean allow;

    public ReplyAskForFriendLocationDto(String targetUserName, int replyCode, boolean allow) {
        this.targetUserName = targetUserName;
        this.replyCode = replyCode;
        this.allow = allow;
    }
}
