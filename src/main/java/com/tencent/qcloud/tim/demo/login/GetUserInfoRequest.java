/*
 * Fetches the signed-in user's profile with an empty body. It copies each field into the shared
 * UserInfo singleton and stores it.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRequest extends BaseRequest<UserInfo> {

    public GetUserInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected UserInfo result(JSONObject jsonObject) throws Exception {
        JSONObject data = jsonObject.optJSONObject("data");
        UserInfo user = UserInfo.getInstance();
        // Without a "data" object the singleton is returned unchanged and nothing is stored;
        // otherwise missing text fields become "" and missing numbers become 0, overwriting
        // earlier values.
        if (data != null) {
            user.setAvatar(data.optString("avatar"));
            user.setGender(data.optInt("gender"));
            user.setName(data.optString("nickName"));
            user.setSlogan(data.optString("slogan"));
            user.setAuthentication(data.optInt("authentication"));
            user.setIdCard(data.optString("idCard"));
            user.setRealName(data.optString("realName"));
            // Only alipayBinding equal to 1 gives true; any other value, including a missing field
            // read as 0, gives false.
            user.setAlipayBind(data.optInt("alipayBinding") == 1);
            user.setBirthday(data.optString("birthday"));
            user.setCustomId(data.optString("csOnlyCode"));
            // Stored as the raw number; a missing setPswd is stored as 0.
            user.setSetPswd(data.optInt("setPswd"));
            user.storeUserInfo();
        }
        return user;
    }

    @Override
    protected String url() {
        return "/api/v1/user/curr_user";
    }
}
