/*
 * Immutable login outcome posted on EventBus; LoginActivity opens the main screen on success and
 * otherwise shows message or a fallback text.
 */
package com.elnorex.phonelocation.bean.eventbus;

/**
 * 登录结果
 */
public class AutoLoginEvent {
    private final boolean success;
    private final String message;

    public AutoLoginEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
