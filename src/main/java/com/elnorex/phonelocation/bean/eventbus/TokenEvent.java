package com.elnorex.phonelocation.bean.eventbus;

/**
 * token失效(code 900)，需要重新登录
 */
public class TokenEvent {
}
