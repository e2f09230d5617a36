/*
 * Builds the JSON body for the login endpoint and copies the server's reply into the shared
 * UserInfo singleton. body chooses its fields from the login inputs, and result reads the "data"
 * object and persists it. The type constants tell the server which login method the fields belong
 * to.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口
 */
public class LoginRequest extends BaseRequest<UserInfo> {
    public static final int TYPE_PWD = 0;
    public static final int TYPE_CAPTCHA = 1;
    public static final int TYPE_ALIPAY = 2;

    private String captcha;
    private String phoneNumber;
    private String password;
    private int type;
    private String phoneAreaPrefix;
    private String messageId;

    public LoginRequest(Context context, String captcha, String phoneNumber, String password, int type,
                        String phoneAreaPrefix, String messageId) {
        super(context);
        this.captcha = captcha;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.type = type;
        this.phoneAreaPrefix = phoneAreaPrefix;
        this.messageId = messageId;
    }

    @Override
    protected String url() {
        return "/api/v1/user/login";
    }


    @Override
    protected String body() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phoneNumber", phoneNumber);
        if (!TextUtils.isEmpty(captcha)) {
            json.put("captcha", captcha);
        }
        if (!TextUtils.isEmpty(password)) {
            json.put("password", password);
        } else {
            json.put("messageId", messageId);
        }

        json.put("type", type);

        if (TextUtils.isEmpty(phoneAreaPrefix)) {
            // An empty or null prefix defaults to "86". The field itself is overwritten, so later
            // calls also see "86".
            phoneAreaPrefix = "86";
        }
        json.put("phoneAreaPrefix", phoneAreaPrefix);
        return json.toString();
    }

    @Override
    protected UserInfo result(JSONObject json) throws Exception {
        Log.d("TAG", "result() called");
        JSONObject data = json.optJSONObject("data");
        UserInfo info = UserInfo.getInstance();
        if (data != null) {
            info.setPhone(phoneNumber);
            info.setUserId(data.optString("onlyCode"));
            info.setToken(data.optString("token"));
            info.setUserSig(data.optString("tencentSig"));
            info.storeUserInfo();
        }
        return info;
    }
}
