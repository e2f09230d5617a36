/*
 * Serializable payload for a money-transfer message, filled from JSON by Gson, plus a helper that
 * turns a status code into preview text.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class CustomTransferMessage implements Serializable {

    /**
     * Values expected in the state field; getDefaultInfo compares against these four.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_RECEIVED = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_RETURNED = 3;

    public static final int TYPE_SEND = 0;
    public static final int TYPE_RECEIVE = 1;

    public String businessID;
    public double amount;
    public String desc;
    public int state;
    public String transferCode;

    /**
     * The sender sees the first wording set and the other party sees the second. For example,
     * state 1 with isSelf false returns the received-by-you wording rather than the sender's "has
     * been received" one.
     */
    public static String getDefaultInfo(int state, boolean isSelf) {
        // Any state outside 0..3 matches no branch and yields the empty string, so callers still
        // get a non-null value.
        String info = "";
        if (isSelf) {
            if (state == CustomTransferMessage.STATUS_PENDING) {
                info = "你发起了一笔转账";
            } else if (state == CustomTransferMessage.STATUS_RECEIVED) {
                info = "已被接收";
            } else if (state == CustomTransferMessage.STATUS_EXPIRED) {
                info = "已过期";
            } else if (state == CustomTransferMessage.STATUS_RETURNED) {
                info = "已被退还";
            }
        } else {
            if (state == CustomTransferMessage.STATUS_PENDING) {
                info = "请收款";
            } else if (state == CustomTransferMessage.STATUS_RECEIVED) {
                info = "已收款";
            } else if (state == CustomTransferMessage.STATUS_EXPIRED) {
                info = "已过期";
            } else if (state == CustomTransferMessage.STATUS_RETURNED) {
                info = "已退还";
            }
        }
        return info;
    }
}
