package com.elnorex.phonelocation.net.net;

/**
 * 关注列表的一页，单独的类型以便EventBus区分
 */
public class AttentionPagedList<T> extends BasePagedList<T> {
}
