/*
 * Forwards the text of each custom push message to the NoticeManager singleton; broadcasts with
 * any other action, or with no message extra, are dropped without effect.
 */
package com.elnorex.phonelocation.util.jutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息，交给 NoticeManager 分发
 */
public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            if (message != null) {
                NoticeManager.getInstance().onMessage(message);
            }
        }
    }
}
