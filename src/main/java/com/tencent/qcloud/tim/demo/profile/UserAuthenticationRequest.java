/*
 * Builds the identity verification request: a JSON body with the ID number, real name and phone
 * number, plus the pay password only when one is given. The password is sent as its MD5 hash from
 * SecurityUtil, never as plain text. The result is the reply's "data" string.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;
import com.tencent.qcloud.tuikit.timcommon.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticationRequest extends BaseRequest<String> {
    private String idCard,realName,payPassword,phoneNumber;

    public UserAuthenticationRequest(Context context, String idCard, String realName, String payPassword, String phoneNumber) {
        super(context);
        this.idCard = idCard;
        this.realName = realName;
        this.payPassword = payPassword;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected String url() {
        return "/api/v1/user/authentication";
    }

    @Override
    protected String body() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("idCard", idCard);
        body.put("realName", realName);
        // A null or empty password leaves the key out entirely rather than hashing an empty value.
        if(!TextUtils.isEmpty(payPassword)){
            body.put("payPassword", SecurityUtil.encryptMD5(payPassword));
        }
        body.put("phoneNumber", phoneNumber);
        return body.toString();
    }

    @Override
    protected String result(JSONObject data) throws Exception {
        // optString gives an empty string when the reply has no "data" field.
        return data.optString("data");
    }
}
