/*
 * Single shared entry point that starts an Alipay or WeChat payment for an order and reports the
 * channel outcome as a PayEvent on EventBus. The WeChat API object and the Activity that Alipay
 * needs are set from outside through setApi and setActivity before pay is called. If either is
 * missing, that channel posts a failure at once.
 */
package com.elnorex.phonelocation.net;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 调起支付宝 / 微信支付，渠道结果以PayEvent通知。是否真正付款由订单状态查询确认。
 */
public class PayDao {
    private static final PayDao INSTANCE = new PayDao();

    private IWXAPI api;
    private Activity activity;

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void pay(PayTypeEnum payType, OrderVO order) {
        // Only ALIPAY_APP goes to Alipay; every other pay type is sent to WeChat.
        if (payType == PayTypeEnum.ALIPAY_APP) {
            alipay(order);
        } else {
            wxPay(order);
        }
    }

    private void alipay(final OrderVO order) {
        // Copied before the thread starts, so a later setActivity cannot change the activity this
        // payment uses; none set means immediate failure.
        final Activity payActivity = activity;
        if (payActivity == null) {
            post(false, order, "支付失败");
            return;
        }
        // payV2 阻塞到用户完成支付，单独开线程以免占住网络线程
        new Thread(() -> {
            Map<String, String> result = new PayTask(payActivity).payV2(order.getPayInfo(), true);
            String status = result == null ? null : result.get("resultStatus");
            // A missing map or status, or any code other than the two checked here, is reported as
            // failure.
            if ("9000".equals(status)) {
                post(true, order, "支付成功");
            } else if ("6001".equals(status)) {
                post(false, order, "支付已取消");
            } else {
                post(false, order, "支付失败");
            }
        }).start();
    }

    /**
     * 微信的支付结果回到微信的回调页，这里请求发出即开始查询订单状态
     */
    private void wxPay(OrderVO order) {
        if (api == null || !api.isWXAppInstalled()) {
            post(false, order, "请先安装微信");
            return;
        }
        Map<String, String> params = order.getWxPayParams();
        if (params == null) {
            post(false, order, "支付失败");
            return;
        }
        PayReq req = new PayReq();
        req.appId = params.get("appid");
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.packageValue = params.get("package");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");
        req.sign = params.get("sign");
        // The event's success flag is only whether sendReq handed the request to WeChat, not
        // whether the user paid.
        post(api.sendReq(req), order, "支付失败");
    }

    private void post(boolean success, OrderVO order, String msg) {
        // Posted on the calling thread, which for Alipay is the payment thread, not the main
        // thread.
        EventBus.getDefault().post(new PayEvent(success, order.getOrderNo(), msg));
    }
}
