// Stand-in for tuicore (the real one can't be had here): result of a tuicore call such as TUILogin.login.
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUICallback {

    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
