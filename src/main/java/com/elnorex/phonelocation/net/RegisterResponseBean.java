/*
 * Immutable holder for a register result: the constructor wraps the code and message in a nested
 * Head, which callers reach through getHead and can only read, since neither class has setters.
 */
package com.elnorex.phonelocation.net;

/**
 * 注册结果：head.resultCode "0" 为成功，否则resultMsg为原因
 */
public class RegisterResponseBean {
    private final Head head;

    public RegisterResponseBean(String resultCode, String resultMsg) {
        this.head = new Head(resultCode, resultMsg);
    }

    public Head getHead() {
        return head;
    }

    public static class Head {
        private final String resultCode;
        private final String resultMsg;

        Head(String resultCode, String resultMsg) {
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }
    }
}
