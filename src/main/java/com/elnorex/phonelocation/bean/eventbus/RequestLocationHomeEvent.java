package com.elnorex.phonelocation.bean.eventbus;

/**
 * 位置请求的发送结果
 */
public class RequestLocationHomeEvent {
    private int code;
    private String message;

    public boolean success() {
        return code == 0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
