/*
 * Adds a typed data field to ApiResponse; a failure built by HttpUtils has code -1 and null data.
 */
package com.elnorex.phonelocation.net.net;

/**
 * 带数据的接口应答
 */
public class DataResponse<T> extends ApiResponse {
    private T data;

    public T getData() {
        return data;
    }

    public DataResponse<T> setData(T data) {
        this.data = data;
        return this;
    }
}
