/*
 * Payload saying that a user who asked for help is safe again.
 */
package com.elnorex.phonelocation.bean;

/**
 * 求助者已安全通知
 */
public class ISafeMsg {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
