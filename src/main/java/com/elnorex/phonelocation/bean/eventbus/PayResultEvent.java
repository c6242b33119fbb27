package com.elnorex.phonelocation.bean.eventbus;

/**
 * 订单最终结果；失败时result为提示
 */
public class PayResultEvent {
    private boolean succes;
    private String result;

    public boolean isSucces() {
        return succes;
    }

    public PayResultEvent setSucces(boolean succes) {
        this.succes = succes;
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
