package com.elnorex.phonelocation.net.net;

/**
 * 接口应答：code 0 为成功
 */
public class ApiResponse extends BaseResponse {
}
