package com.elnorex.phonelocation.net.net;

/**
 * EventBus事件类型，内容同ApiResponse
 */
public class ApiHomeQueryIsFriendResponse extends BaseResponse {
}
