package com.elnorex.phonelocation.bean.eventbus;

/**
 * 好友请求已处理，刷新好友列表
 */
public class ProcessRequestFriendEvent {
}
