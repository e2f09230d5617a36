// Stand-in for tuicore (the real one can't be had here): signs the app's user in and out of the IM SDK
// stand-in, which remembers the login user.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

public class TUILogin {

    /** Signs userId in with userSig (V2TIMManager.login); cb gets onSuccess or onError(code, desc). */
    public static void login(Context context, int sdkAppId, String userId, String userSig, TUILoginConfig config,
                             TUICallback cb) {
        V2TIMManager.getInstance().login(userId, userSig, forward(cb));
    }

    public static void logout(TUICallback cb) {
        V2TIMManager.getInstance().logout(forward(cb));
    }

    /** The signed-in user, or null. */
    public static String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    public static boolean isUserLogined() {
        return getLoginUser() != null;
    }

    private static V2TIMCallback forward(TUICallback cb) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        };
    }
}
