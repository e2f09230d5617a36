/*
 * Sends a password change request with the messageId, the SMS code, the phone, the area prefix and
 * an MD5 hash of the new password. The response content is ignored, and any response that reaches
 * result counts as success.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;
import com.tencent.qcloud.tuikit.timcommon.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdRequest extends BaseRequest<Boolean> {
    private String password;
    private String captcha;
    private String phoneNumber;
    private String messageId;
    private String phoneAreaPrefix;

    public ForgetPwdRequest(Context context, String captcha, String password, String phoneNumber, String phoneAreaPrefix,String messageId) {
        super(context);
        this.captcha = captcha;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.phoneAreaPrefix = phoneAreaPrefix;
        this.messageId = messageId;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("messageId", messageId);
        object.put("captcha", captcha);
        object.put("phoneNumber", phoneNumber);
        // Only the hash from SecurityUtil.encryptMD5 goes into the body; the plain password is not
        // put there.
        object.put("password", SecurityUtil.encryptMD5(password));
        object.put("phoneAreaPrefix", phoneAreaPrefix);
        return object.toString();
    }

    @Override
    protected Boolean result(JSONObject jsonObject) throws Exception {
        // Returns true without reading jsonObject, so failures can only show up before result is
        // reached.
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/user/modify_pwd";
    }
}
