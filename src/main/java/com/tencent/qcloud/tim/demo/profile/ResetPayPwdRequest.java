/*
 * Builds the JSON request that resets the payment password. body() chooses its fields by type:
 * type 1 sends the SMS captcha and phone number, and type 0 sends the old password passed through
 * SecurityUtil.encryptMD5. Every type also sends messageId, the hashed new password, the type and
 * the area prefix.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;
import com.tencent.qcloud.tuikit.timcommon.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPayPwdRequest extends BaseRequest<Boolean> {
    private String captcha;
    private String newPassword;
    private String oldPassword;
    private String phoneNumber;
    private String messageId;
    private String phoneAreaPrefix;
    /**
     * 1 means captcha-based reset and 0 means reset with the old password; any other value sends
     * only the common fields.
     */
    private int type;

    public ResetPayPwdRequest(Context context, String captcha, String newPassword, String oldPassword,
                              String phoneNumber, int type, String phoneAreaPrefix, String messageId) {
        super(context);
        this.captcha = captcha;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.phoneAreaPrefix = phoneAreaPrefix;
        this.messageId = messageId;
    }

    @Override
    protected String url() {
        return "/api/v1/user/modify_pay_password";
    }

    @Override
    protected String body() throws JSONException {
        JSONObject body = new JSONObject();
        if (type == 1) {
            body.put("captcha", captcha);
            body.put("phoneNumber", phoneNumber);
        }
        // The old password is hashed here only for type 0, so the empty string passed by the reset
        // screen is never used.
        if (type == 0) {
            body.put("oldPassword", SecurityUtil.encryptMD5(oldPassword));
        }
        body.put("messageId", messageId);
        body.put("newPassword", SecurityUtil.encryptMD5(newPassword));
        body.put("type", type);
        body.put("phoneAreaPrefix", phoneAreaPrefix);
        return body.toString();
    }

    /**
     * Returns true for any response without reading its content.
     */
    @Override
    protected Boolean result(JSONObject res) throws Exception {
        return true;
    }
}
