/*
 * Immutable result from a payment channel. On success orderNo is the key for the follow-up order
 * status query; msg carries text for the user.
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * 支付渠道的结果；成功后按orderNo查询订单状态
 */
public class PayEvent {
    private final boolean succeeded;
    private final String orderNo;
    private final String msg;

    public PayEvent(boolean succeeded, String orderNo, String msg) {
        this.succeeded = succeeded;
        this.orderNo = orderNo;
        this.msg = msg;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }
}
