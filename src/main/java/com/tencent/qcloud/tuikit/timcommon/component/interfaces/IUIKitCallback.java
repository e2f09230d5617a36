package com.tencent.qcloud.tuikit.timcommon.component.interfaces;

/**
 * Carries an asynchronous result or an error. Both methods do nothing by default, so callers
 * override only what they need.
 */
public class IUIKitCallback<T> {
    public void onSuccess(T data) {}

    public void onError(String module, int errCode, String errMsg) {}
}
