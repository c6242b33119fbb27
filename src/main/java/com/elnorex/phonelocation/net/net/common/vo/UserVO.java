/*
 * Describes a friend entry, read through getters; userName can be passed as otherUserName to the
 * friend DTOs.
 */
package com.elnorex.phonelocation.net.net.common.vo;

/**
 * 好友 / 关注的用户
 */
public class UserVO {
    private String userName;
    private String friendRemark;
    private long friendshipId;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public long getFriendshipId() {
        return friendshipId;
    }
}
