/*
 * Loads the membership products and places orders on network threads. A successful order is handed
 * to PayDao for the chosen payment channel.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import android.app.Activity;

import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员商品和下单接口，结果通过EventBus通知；code 900只通知TokenEvent
 */
public class PayInterface {

    //商品列表，结果为List<ProductVO>；失败时为空列表
    public static void getProductList() {
        AppExecutors.runNetworkIO(() -> {
            // An empty BaseDto is the whole request body.
            DataResponse<List<ProductVO>> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .productList(new BaseDto());
            // A success without data is treated like a failure and gives an empty list, so
            // subscribers never see a null product list.
            if (response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new ArrayList<ProductVO>());
            }
        });
    }

    //下单后调起支付，渠道结果为PayEvent
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String contactPhone) {
        // Only the product id, the payment type and the contact phone go into the order request.
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .createOrder(new CreateOrderDto(product.getId(), payType, contactPhone));
            if (response.success() && response.getData() != null) {
                // setActivity is called before pay, so PayDao already holds this activity when pay
                // receives the order. Both calls run on the network thread.
                PayDao.getInstance().setActivity(activity);
                PayDao.getInstance().pay(payType, response.getData());
            } else if (900 == response.getCode()) {
                //用于筛选重新登录，防止token到期
                EventBus.getDefault().post(new TokenEvent());
            } else {
                // An order failure is reported with the same PayEvent type as a payment result:
                // marked unsuccessful, with null as the second argument and the server message.
                EventBus.getDefault().post(new PayEvent(false, null, response.getMessage()));
            }
        });
    }
}
