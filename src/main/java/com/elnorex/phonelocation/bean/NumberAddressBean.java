/*
 * Immutable record of where a phone number is registered: province, city, area code and carrier,
 * all set once in the constructor.
 */
package com.elnorex.phonelocation.bean;

/**
 * 手机号码归属地：省、市、区号、运营商
 */
public class NumberAddressBean {
    private String province;
    private String city;
    private String area;
    private String type;

    /**
     * Arguments are stored as given; nothing is checked for null or empty.
     */
    public NumberAddressBean(String province, String city, String area, String type) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /**
     * 区号，如 010
     */
    public String getArea() {
        return area;
    }

    /**
     * 运营商，如 移动 / 联通 / 电信
     */
    public String getType() {
        return type;
    }
}
