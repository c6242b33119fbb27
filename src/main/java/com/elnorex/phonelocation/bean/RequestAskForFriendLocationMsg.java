/*
 * Incoming request from a friend for this user's location, with the code that the reply must carry
 * back unchanged.
 */
package com.elnorex.phonelocation.bean;

/**
 * 好友请求获取我的位置通知
 */
public class RequestAskForFriendLocationMsg {
    /**
     * 发出请求的好友
     */
    private String friendUserName;
    /**
     * 请求码，答复时原样带回
     */
    private int requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
