package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends only the profile fields that are set; the server response is not inspected.
 */
public class ModifyUserInfoRequest extends BaseRequest<Boolean> {

    private String avatar;
    private String birthday;
    private Integer gender;
    private String nickName;
    private String slogan;

    public ModifyUserInfoRequest(Context context, String avatar, String birthday, Integer gender, String nickName, String slogan) {
        super(context);
        this.avatar = avatar;
        this.birthday = birthday;
        this.gender = gender;
        this.nickName = nickName;
        this.slogan = slogan;
    }


    /**
     * Null or empty strings are left out, so those fields cannot be cleared; the slogan is the
     * exception, sent whenever non-null, so an empty one clears it. Gender is sent whenever
     * non-null, including 0.
     */
    @Override
    protected String body() throws JSONException {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(avatar)) {
            json.put("avatar", avatar);
        }

        if (!TextUtils.isEmpty(birthday)) {
            json.put("birthday", birthday);
        }

        if (gender != null) {
            json.put("gender", gender);
        }

        if (!TextUtils.isEmpty(nickName)) {
            json.put("nickName", nickName);
        }

        if (slogan != null) {
            json.put("slogan", slogan);
        }

        return json.toString();
    }

    /**
     * Always true once the base request reports a response; nothing in the body is checked.
     */
    @Override
    protected Boolean result(JSONObject object) throws Exception {
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/user/modify_base";
    }

}
