/*
 * Describes an order returned for payment: its number, its PayStatusEnum, and the payment data for
 * either ALIPAY_APP in payInfo or WXPAY_APP in wxPayParams.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.PayStatusEnum;

import java.util.Map;

/**
 * 订单。payInfo为支付宝的订单串；wxPayParams为微信支付参数
 * (appid, partnerid, prepayid, package, noncestr, timestamp, sign)
 */
public class OrderVO {
    private String orderNo;
    private PayStatusEnum payStatus;
    private String payInfo;
    private Map<String, String> wxPayParams;

    /**
     * Passing this to OrderStatusDto asks for the status again.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public Map<String, String> getWxPayParams() {
        return wxPayParams;
    }
}
