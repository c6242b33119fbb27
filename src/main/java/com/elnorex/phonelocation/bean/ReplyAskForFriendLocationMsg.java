/*
 * A friend's answer to this user's location request: who answered and whether they agreed.
 */
package com.elnorex.phonelocation.bean;

/**
 * 好友对我的位置请求的答复通知
 */
public class ReplyAskForFriendLocationMsg {
    /**
     * 答复的好友
     */
    private String friendUserName;
    /**
     * Primitive, so an absent field reads as false, the same as a refusal.
     */
    private boolean agreement;

    public String getFriendUserName() {
        return friendUserName;
    }

    public boolean getAgreement() {
        return agreement;
    }
}
