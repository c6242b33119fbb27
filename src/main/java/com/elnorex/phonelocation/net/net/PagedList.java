package com.elnorex.phonelocation.net.net;

/**
 * 一页数据（好友列表与关注请求列表）
 */
public class PagedList<T> extends BasePagedList<T> {
}
