/*
 * Turns push message text into typed callbacks. onMessage hands the text to dispatch on the main
 * thread, and dispatch reads the envelope's type and data object with Gson. SET_SHARING data goes
 * to the default EventBus whether or not a page is bound, while the other known types are
 * deserialized into their beans and handed to the NoticeNotify bound most recently. Pages register
 * with bindNotify and leave with unBindNotify, and the list holds a strong reference to each bound
 * page until then.
 */
package com.elnorex.phonelocation.util.jutil;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnorex.phonelocation.bean.HelpMeMsg;
import com.elnorex.phonelocation.bean.ISafeMsg;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.SetSharingLocationMsg;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送通知分发。推送消息是一段 JSON 文本：{"type":"类型","data":{字段}}
 * <pre>
 * FRIEND_REQUEST         JPushBean {"id":long,"userName":请求方,"otherUserName":被请求方,"remark":String,
 *                        "requestStatus":"REQUEST","createTime":long}          -> onNoticeRequest
 * FRIEND_REQUEST_ANSWER  JPushBean，同上，"requestStatus":"ACCEPT"|"DENIED"，
 *                        发给请求方，otherUserName 为答复方                     -> onNoticeArrived
 * HELP_ME                HelpMeMsg {"userName":求助方}                          -> onNoticeSendSos
 * I_SAFE                 ISafeMsg {"userName":求助方}                           -> onNoticeSafe
 * ASK_LOCATION           RequestAskForFriendLocationMsg {"friendUserName":请求方,"requestCode":int}
 *                                                                              -> onNoticeRequestLocation
 * REPLY_LOCATION         ReplyAskForFriendLocationMsg {"friendUserName":答复方,"agreement":boolean}
 *                                                                              -> onNoticeReplyLocation
 * SET_SHARING            SetSharingLocationMsg {"userName":关闭开放位置的用户}，发给其好友 -> EventBus
 * </pre>
 * 回调在主线程交给最后绑定的页面；未知类型或格式错误的消息被忽略。
 */
public class NoticeManager {
    private static final String TAG = "NoticeManager";
    private static final NoticeManager instance = new NoticeManager();

    /**
     * Binding order matters: only the last element receives callbacks, and earlier ones wait until
     * those bound after them are unbound.
     */
    private final List<NoticeNotify> notifyList = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static NoticeManager getInstance() {
        return instance;
    }

    public void bindNotify(NoticeNotify notify) {
        // Removing first keeps a page in the list once and moves a re-bound page to the end, so
        // binding A, then B, then A again makes A the receiver and leaves B next in line.
        notifyList.remove(notify);
        notifyList.add(notify);
    }

    public void unBindNotify(NoticeNotify notify) {
        notifyList.remove(notify);
    }

    /**
     * 收到推送消息
     */
    public void onMessage(final String message) {
        // On the main thread the message is dispatched synchronously; from any other thread it is
        // posted, so dispatch and every callback always run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
        } else {
            mainHandler.post(() -> dispatch(message));
        }
    }

    private void dispatch(String message) {
        String type;
        JsonElement data;
        try {
            // Any parse problem lands in the catch: malformed JSON, a missing type (get returns
            // null and getAsString throws), or data that is absent or not an object.
            JsonObject jsonObject = gson.fromJson(message, JsonObject.class);
            type = jsonObject.get("type").getAsString();
            data = jsonObject.get("data");
            if (data == null || !data.isJsonObject()) {
                throw new IllegalStateException("no data");
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "bad message: " + message);
            return;
        }
        // SET_SHARING is checked before the bound list, so it reaches EventBus subscribers even
        // when no page is bound.
        if ("SET_SHARING".equals(type)) {
            EventBus.getDefault().post(gson.fromJson(data, SetSharingLocationMsg.class));
            return;
        }
        if (notifyList.isEmpty()) {
            return;
        }
        // For example {"type":"HELP_ME","data":{"userName":"a"}} becomes a HelpMeMsg passed to
        // onNoticeSendSos of this last-bound page.
        NoticeNotify notify = notifyList.get(notifyList.size() - 1);
        switch (type) {
            case "FRIEND_REQUEST":
                notify.onNoticeRequest(gson.fromJson(data, JPushBean.class));
                break;
            case "FRIEND_REQUEST_ANSWER":
                notify.onNoticeArrived(gson.fromJson(data, JPushBean.class));
                break;
            case "HELP_ME":
                notify.onNoticeSendSos(gson.fromJson(data, HelpMeMsg.class));
                break;
            case "I_SAFE":
                notify.onNoticeSafe(gson.fromJson(data, ISafeMsg.class));
                break;
            case "ASK_LOCATION":
                notify.onNoticeRequestLocation(gson.fromJson(data, RequestAskForFriendLocationMsg.class));
                break;
            case "REPLY_LOCATION":
                notify.onNoticeReplyLocation(gson.fromJson(data, ReplyAskForFriendLocationMsg.class));
                break;
            default:
                Log.e(TAG, "unknown type: " + type);
                break;
        }
    }

    public interface NoticeNotify {
        /**
         * 关注结果反馈
         */
        void onNoticeArrived(JPushBean jPushBean);

        /**
         * 关注请求
         */
        void onNoticeRequest(JPushBean jPushBean);

        void onNoticeSendSos(HelpMeMsg helpMeMsg);

        void onNoticeSafe(ISafeMsg iSafeMsg);

        void onNoticeRequestLocation(RequestAskForFriendLocationMsg requestAskForFriendLocationMsg);

        void onNoticeReplyLocation(ReplyAskForFriendLocationMsg replyAskForFriendLocationMsg);
    }
}
