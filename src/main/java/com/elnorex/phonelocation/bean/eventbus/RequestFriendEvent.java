package com.elnorex.phonelocation.bean.eventbus;

/**
 * 关注请求已被同意，刷新关注列表
 */
public class RequestFriendEvent {
}
