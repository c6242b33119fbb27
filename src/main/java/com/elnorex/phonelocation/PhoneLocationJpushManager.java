/*
 * Initialises the push SDK and, when a logged-in user name is cached, sets that name as the device
 * alias.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.text.TextUtils;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送注册：以登录用户名为别名，服务端按别名下发通知
 */
public class PhoneLocationJpushManager {
    /**
     * Sequence number sent with the alias request. The same value is used for every call.
     */
    private static final int ALIAS_SEQUENCE = 1;

    public static void registerJpushManager(Context context) {
        JPushInterface.init(context);
        LoginVO loginVO = CacheUtils.getLoginData();
        if (loginVO != null && !TextUtils.isEmpty(loginVO.getUserName())) {
            JPushInterface.setAlias(context, ALIAS_SEQUENCE, loginVO.getUserName());
        }
    }
}
