/*
 * Request to the payment-account unbinding endpoint. It sends an empty JSON object, "{}", as the
 * body and maps the reply to true without reading it.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayUnbindRequest extends BaseRequest<Boolean> {
    public AlipayUnbindRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/user/aliPay_untie";
    }
}
