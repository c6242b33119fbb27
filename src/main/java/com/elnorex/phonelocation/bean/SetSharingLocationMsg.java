/*
 * Notice that the named user has stopped sharing their location.
 */
package com.elnorex.phonelocation.bean;

/**
 * 好友关闭开放位置通知
 */
public class SetSharingLocationMsg {
    /**
     * 关闭开放位置的用户
     */
    private String userName;

    public String getUserName() {
        return userName;
    }
}
