/*
 * Code and message come from Gson or from the chained setters, which return this so a failure
 * response can be built in one expression; a reply without a code reads as 0 and so counts as
 * success.
 */
package com.elnorex.phonelocation.net.net;

/**
 * 应答内容：code 0 为成功。ApiResponse 与各个结果事件类型都继承它；事件类型不是 ApiResponse，
 * EventBus 因此不会把它们交给订阅 ApiResponse 的页面
 */
public abstract class BaseResponse {
    private int code;
    private String message;

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public BaseResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public BaseResponse setMessage(String message) {
        this.message = message;
        return this;
    }
}
