/*
 * Immutable SOS list result; a null list means the request failed, so subscribers must test for
 * null before treating it as empty.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;

import java.util.List;

/**
 * 收到的SOS列表；null表示请求失败
 */
public class SosListEvent {
    private final List<SosInfoVO> jPushBeanList;

    public SosListEvent(List<SosInfoVO> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
    }

    public List<SosInfoVO> getjPushBeanList() {
        return jPushBeanList;
    }
}
