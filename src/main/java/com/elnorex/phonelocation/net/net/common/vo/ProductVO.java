/*
 * Describes a membership product with its price, old price and features; id is what CreateOrderDto
 * takes as productId, and checked tracks selection in a list.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * 会员商品；checked只是界面选中状态
 */
public class ProductVO {
    private long id;
    private String name;
    private BigDecimal price;
    private BigDecimal oldPrice;
    private List<ProductFeatureVO> productFeatures;
    /**
     * Marked transient, so serializers that honour the modifier skip it; it starts false and only
     * setChecked changes it.
     */
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getOldPrice() {
        return oldPrice;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
