/*
 * Wraps one feedback text, set once in the constructor.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * 意见反馈
 */
public class FeedbackDto extends BaseDto {
    private String content;

    public FeedbackDto(String content) {
        this.content = content;
    }
}
