/*
 * Carries user name, password and smsCode for registration, all three set only in the constructor.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 注册；短信注册时带smsCode
 */
public class RegisterDto extends BaseDto {
    private String userName;
    private String password;
    private String smsCode;

    public RegisterDto(String userName, String password, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.smsCode = smsCode;
    }
}
