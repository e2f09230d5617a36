/*
 * Builds and sends a registration request containing the phone, password, SMS captcha, messageId
 * and area prefix. When the app's global preferences hold a stored value, it is also sent as
 * onlyCode with clientType "Android". That stored value is removed after a successful response, so
 * each stored value goes with at most one successful registration.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册接口
 */
public class RegistRequest extends BaseRequest<Boolean> {
    private String captcha;
    private String phoneNumber;
    private String password;
    private String phoneAreaPrefix;
    private String messageId;
    private SharedPreferences sp;
    private String onlyCode;

    public RegistRequest(Context context, String phoneNumber, String password, String captcha, String phoneAreaPrefix, String messageId) {
        super(context);
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.captcha = captcha;
        this.phoneAreaPrefix = phoneAreaPrefix;
        this.messageId = messageId;
        // The stored value is read once here, so a value written to the preferences after
        // construction is not sent by this request.
        this.sp = mContext.getSharedPreferences("sp_jingchat_global_data", Context.MODE_PRIVATE);
        this.onlyCode = this.sp.getString("key_xinstall_data", "");
    }

    @Override
    protected String url() {
        return "/api/v1/user/register";
    }

    /**
     * messageId	string	发送消息时候生成的messageId
     * captcha	string	验证码
     * phoneNumber	string	手机号
     * phoneAreaPrefix	string	手机号区号，默认86
     */
    @Override
    protected String body() throws JSONException {
        JSONObject json = new JSONObject()
                .put("messageId", messageId)
                .put("phoneNumber", phoneNumber)
                .put("password", password)
                .put("captcha", captcha);

        // An empty prefix is replaced with "86" before sending, and the field keeps that value.
        if (TextUtils.isEmpty(phoneAreaPrefix)) {
            phoneAreaPrefix = "86";
        }
        json.put("phoneAreaPrefix", phoneAreaPrefix);
        // onlyCode and clientType are sent together or not at all. An empty stored value (the
        // default "") omits both.
        if (!TextUtils.isEmpty(onlyCode)) {
            json.put("onlyCode", onlyCode);
            json.put("clientType", "Android");
        }
        return json.toString();
    }

    @Override
    protected Boolean result(JSONObject json) throws Exception {
        // The stored value is cleared only when one was sent. The result is always true, since the
        // response JSON is not inspected.
        if (!TextUtils.isEmpty(onlyCode)) {
            // 删除已用过的数据
            this.sp.edit().remove("key_xinstall_data").apply();
        }
        return true;
    }

}
