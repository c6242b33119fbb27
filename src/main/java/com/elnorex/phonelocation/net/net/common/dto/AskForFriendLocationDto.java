/*
 * Request body set once in the constructor; Gson sends both private fields plus the inherited
 * fingerprint.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 请求查看好友位置
 */
public class AskForFriendLocationDto extends BaseDto {
    private String targetUserName;
    private int askForFloor;

    public AskForFriendLocationDto(String targetUserName, int askForFloor) {
        this.targetUserName = targetUserName;
        this.askForFloor = askForFloor;
    }
}
