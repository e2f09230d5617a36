/*
 * Request that posts an authorization code to the user's payment-account binding endpoint and maps
 * the reply to true.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayBindRequest extends BaseRequest<Boolean> {
    private String authCode;
    public AlipayBindRequest(Context context, String authCode) {
        super(context);
        this.authCode = authCode;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject object = new JSONObject();
        // The body is a one-key JSON object, for example {"authCode":"abc"}.
        object.put("authCode", this.authCode);
        return object.toString();
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        // The reply data is not read; true is always returned.
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/user/aliPay_binding";
    }
}
