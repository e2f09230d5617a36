/*
 * Looks up a profile by phone number, adding a code only when one is given. It copies the reply
 * into the shared UserInfo singleton and stores it.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOtherUserInfoRequest extends BaseRequest<UserInfo> {

    private String phoneNumber;
    private String code;

    public GetOtherUserInfoRequest(Context context, String phoneNumber, String code) {
        super(context);
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("phoneNumber", phoneNumber);
        // A null or empty code is left out of the body entirely.
        if (!TextUtils.isEmpty(code)) {
            object.put("code", code);
        }
        return object.toString();
    }

    @Override
    protected UserInfo result(JSONObject jsonObject) throws Exception {
        // Without a "data" object the singleton is returned unchanged and nothing is stored.
        JSONObject data = jsonObject.optJSONObject("data");
        UserInfo user = UserInfo.getInstance();
        if (data != null) {
            // The phone comes from the request, not the response; missing text fields become ""
            // and a missing gender becomes 0, overwriting earlier values.
            user.setPhone(phoneNumber);
            user.setAvatar(data.optString("avatar"));
            user.setGender(data.optInt("gender"));
            user.setName(data.optString("nickName"));
            user.setSlogan(data.optString("slogan"));
            user.storeUserInfo();
        }
        return user;
    }

    @Override
    protected String url() {
        return "/api/v1/user/user_info";
    }
}
