/*
 * Records one received SOS with its sender, its SosStatusEnum, and the help and safe times as
 * Timestamps, exposed through getters only.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.SosStatusEnum;

import java.sql.Timestamp;

/**
 * 收到的一条SOS求助
 */
public class SosInfoVO {
    private String userName;
    private SosStatusEnum status;
    private Timestamp helpTime;
    private Timestamp safeTime;

    public String getUserName() {
        return userName;
    }

    public SosStatusEnum getStatus() {
        return status;
    }

    public Timestamp getHelpTime() {
        return helpTime;
    }

    public Timestamp getSafeTime() {
        return safeTime;
    }
}
