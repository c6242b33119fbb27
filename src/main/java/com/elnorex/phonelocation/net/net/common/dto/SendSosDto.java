/*
 * Builds an SOS request by chaining setters, e.g. new
 * SendSosDto().setLatituide(lat).setLogituide(lng).setAddress(addr); coordinates left unset stay
 * 0.0 and strings stay null.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 发送SOS求助
 */
public class SendSosDto extends BaseDto {
    /**
     * Degrees, stored as given with no range check.
     */
    private double latituide;
    private double logituide;
    private String netName;
    private String address;

    public SendSosDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public SendSosDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public SendSosDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }

    public SendSosDto setAddress(String address) {
        this.address = address;
        return this;
    }
}
