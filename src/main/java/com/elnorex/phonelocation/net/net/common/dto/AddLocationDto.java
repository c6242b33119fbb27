/*
 * Location upload body whose setters return this for chaining; Gson uses the field names as JSON
 * keys, so renaming latituide or logituide changes the keys that are sent.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 上传本人位置
 */
public class AddLocationDto extends BaseDto {
    private double latituide;
    private double logituide;
    private String address;
    private String netName;

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
