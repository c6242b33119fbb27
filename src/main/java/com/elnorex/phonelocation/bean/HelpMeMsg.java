/*
 * Payload of an SOS alert, carrying only the sender's user name.
 */
package com.elnorex.phonelocation.bean;

/**
 * SOS求助通知
 */
public class HelpMeMsg {
    /**
     * 发出求助的用户
     */
    private String userName;

    public String getUserName() {
        return userName;
    }
}
