// Stand-in for the IM SDK (the real one can't be had here): end of a call, with its code, text and result.
package com.tencent.imsdk.v2;

public interface V2TIMCompleteCallback<T> {
    void onComplete(int code, String desc, T t);
}
