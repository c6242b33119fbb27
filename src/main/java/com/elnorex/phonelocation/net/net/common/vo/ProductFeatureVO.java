/*
 * Describes one feature of a product, read-only: an amount limit shown as text and an expiry limit
 * counted in units; each flag says whether its part applies.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.ExpireUnitEnum;

/**
 * 商品包含的权益：限次数(amountDesc) 和/或 限时长(expireLength + expireUnit)，都不限为永久
 */
public class ProductFeatureVO {
    private boolean limitAmount;
    private String amountDesc;
    private boolean limitExpireTime;
    /**
     * Counts units of expireUnit, e.g. 3 with MONTH means three months; it has meaning when
     * limitExpireTime is true.
     */
    private int expireLength;
    private ExpireUnitEnum expireUnit;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }
}
