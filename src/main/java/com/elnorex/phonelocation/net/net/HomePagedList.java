package com.elnorex.phonelocation.net.net;

/**
 * 首页好友列表的一页，单独的类型以便EventBus区分
 */
public class HomePagedList<T> extends BasePagedList<T> {
}
