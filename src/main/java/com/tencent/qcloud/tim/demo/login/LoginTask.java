/*
 * Performs a login and then a user-info fetch as one background job. The login request is executed
 * first, and its result handling stores the token in UserInfo. Only then is the user-info request
 * scheduled with the caller's listener, so the listener's onSuccess receives the user-info result
 * rather than the login result.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.util.Log;

import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

/**
 * 登录任务，登录成功之后，继续获取用户信息
 */
public class LoginTask implements Runnable {
    private static final String TAG = "LoginTask";
    private Context context;
    private String captcha;
    private String phoneNumber;
    private String password;
    private int type;
    private String phoneAreaPrefix;
    private RequestListener<UserInfo> listener;
    private String messageId;

    public LoginTask(Context context, String captcha, String phoneNumber, String password, int type, String phoneAreaPrefix, String messageId, RequestListener<UserInfo> listener) {
        this.context = context;
        this.captcha = captcha;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.type = type;
        this.phoneAreaPrefix = phoneAreaPrefix;
        this.listener = listener;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        try {
            // User login first to get the authentication key
            new LoginRequest(context, captcha, phoneNumber, password, type, phoneAreaPrefix, messageId).execute(true);

            // Use the successful login to proceed to get user info
            GetUserInfoRequest infoRequest = new GetUserInfoRequest(context);
            infoRequest.schedule(false, listener);
        } catch (Exception e) {
            // Any exception thrown while the login request executes or the user-info request is
            // created goes to onFailed, if a listener was given.
            if (listener != null) {
                listener.onFailed(e);
            }
            Log.e(TAG, e.getMessage());
        }
    }

}
