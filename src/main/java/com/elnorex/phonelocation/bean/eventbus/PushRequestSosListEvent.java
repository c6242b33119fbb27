package com.elnorex.phonelocation.bean.eventbus;

/**
 * 收到SOS推送，刷新SOS列表
 */
public class PushRequestSosListEvent {
}
