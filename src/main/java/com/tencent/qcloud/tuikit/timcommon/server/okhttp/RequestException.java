/*
 * Exception that carries a numeric code alongside its message.
 */
package com.tencent.qcloud.tuikit.timcommon.server.okhttp;

public class RequestException extends Exception{

    /**
     * Defaults to 200 when only a message is given.
     */
    private int mCode = 200;

    public RequestException(String detailMessage) {
        super(detailMessage);
    }

    public RequestException(String detailMessage, int code) {
        this(detailMessage);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
