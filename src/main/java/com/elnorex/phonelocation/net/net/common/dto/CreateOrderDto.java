/*
 * Request body for placing an order: the product id, the payment method and a contact phone, all
 * fixed in the constructor with no setters.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

/**
 * 下单
 */
public class CreateOrderDto extends BaseDto {
    /**
     * The id of the product the user picked, as given by ProductVO.getId().
     */
    private long productId;
    private PayTypeEnum payType;
    private String contactPhone;

    public CreateOrderDto(long productId, PayTypeEnum payType, String contactPhone) {
        this.productId = productId;
        this.payType = payType;
        this.contactPhone = contactPhone;
    }
}
