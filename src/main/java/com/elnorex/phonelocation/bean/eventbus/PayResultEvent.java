/*
 * Final order outcome; both setters return this, so it can be built in one chain such as new
 * PayResultEvent().setSuccess(false).setResult(text).
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * 订单最终结果；失败时result为提示
 */
public class PayResultEvent {
    private boolean success;
    private String result;

    public boolean isSuccess() {
        return success;
    }

    public PayResultEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getResult() {
        return result;
    }

    public PayResultEvent setResult(String result) {
        this.result = result;
        return this;
    }
}
