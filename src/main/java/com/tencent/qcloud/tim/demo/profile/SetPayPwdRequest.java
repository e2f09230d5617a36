package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码请求: the body is empty and the result is data, the URL of the server page on which
 * the user sets (or changes) the pay password ("" when absent).
 */
public class SetPayPwdRequest extends BaseRequest<String> {

    public SetPayPwdRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected String url() {
        return "/api/v1/user/set_pay_password";
    }

    @Override
    protected String result(JSONObject object) throws Exception {
        return object.optString("data");
    }
}
