package com.elnorex.phonelocation.bean.eventbus;

/**
 * 支付渠道的结果；成功后按orderNo查询订单状态
 */
public class PayEvent {
    private final boolean succesed;
    private final String orderNo;
    private final String msg;

    public PayEvent(boolean succesed, String orderNo, String msg) {
        this.succesed = succesed;
        this.orderNo = orderNo;
        this.msg = msg;
    }

    public boolean isSuccesed() {
        return succesed;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }
}
