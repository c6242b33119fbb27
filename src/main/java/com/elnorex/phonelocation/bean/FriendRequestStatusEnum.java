package com.elnorex.phonelocation.bean;

/**
 * 关注请求状态
 */
public enum FriendRequestStatusEnum {
    /**
     * 待处理
     */
    REQUEST,
    /**
     * 已同意
     */
    ACCEPT,
    /**
     * 已拒绝
     */
    DENIED
}
