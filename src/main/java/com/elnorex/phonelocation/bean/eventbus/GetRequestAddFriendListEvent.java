/*
 * Mutable page of follow requests for EventBus, filled through its setters by the sender.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.bean.JPushBean;

import java.util.List;

/**
 * 好友请求列表的一页；jPushBeanList为null表示请求失败
 */
public class GetRequestAddFriendListEvent {
    private List<JPushBean> jPushBeanList;
    /**
     * Zero until setTotalPage is called.
     */
    private int totalPage;

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public void setjPushBeanList(List<JPushBean> jPushBeanList) {
        this.jPushBeanList = jPushBeanList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
