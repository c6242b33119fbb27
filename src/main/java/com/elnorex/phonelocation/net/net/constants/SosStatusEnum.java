/*
 * Status values that an SosInfoVO reports through getStatus().
 */
package com.elnorex.phonelocation.net.net.constants;

/**
 * SOS状态：求助中 / 已安全
 */
public enum SosStatusEnum {
    PENDING,
    SAFE
}
