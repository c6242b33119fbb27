package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.BaseResponse;

/**
 * 位置请求的发送结果
 */
public class RequestLocationEvent extends BaseResponse {
}
