/*
 * Forwards success and error results to an IUIKitCallback with null checks; a null callback makes
 * either call do nothing.
 */
package com.tencent.qcloud.tuikit.tuicontact.util;

import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;

public class ContactUtils {
    public static <T> void callbackOnSuccess(IUIKitCallback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * The module, code and description are passed through unchanged.
     */
    public static void callbackOnError(IUIKitCallback<?> callback, String module, int code, String desc) {
        if (callback != null) {
            callback.onError(module, code, desc);
        }
    }
}
