/*
 * Describes one purchased feature, read-only; AppValidationMgr.isVIP counts it valid when each
 * limit that applies holds, e.g. limitAmount with balance 0 is invalid.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.sql.Timestamp;

/**
 * 用户已购权益（会员）。limitAmount时balance为剩余次数，limitExpireTime时expireTime为到期时间
 */
public class UserFeatureVO {
    private boolean limitAmount;
    private int balance;
    private boolean limitExpireTime;
    private Timestamp expireTime;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public int getBalance() {
        return balance;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public Timestamp getExpireTime() {
        return expireTime;
    }
}
