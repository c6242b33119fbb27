/*
 * Read-only follow-request record with no setters, so its fields come only from deserialization;
 * the same shape serves list rows and push payloads.
 */
package com.elnorex.phonelocation.bean;

/**
 * 关注请求记录（请求列表项，也是关注请求 / 关注结果推送的内容）
 */
public class JPushBean {
    /**
     * 请求id
     */
    private long id;
    /**
     * 发起关注请求的用户
     */
    private String userName;
    /**
     * 被请求关注的用户
     */
    private String otherUserName;
    private String remark;
    /**
     * A null value is shown and handled by the request list as pending.
     */
    private FriendRequestStatusEnum requestStatus;
    /**
     * 请求时间（毫秒）
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public String getRemark() {
        return remark;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }

    public long getCreateTime() {
        return createTime;
    }
}
