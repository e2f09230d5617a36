/*
 * Callback pair that receives either the converted result or the failure cause.
 */
package com.tencent.qcloud.tuikit.timcommon.server.okhttp;

public interface RequestListener<R>{
    void onSuccess(R obj);
    void onFailed(Throwable e);
}
