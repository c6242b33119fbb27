package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 查询收到的SOS列表
 */
public class ReceivedSosListDto extends BaseDto {
}
