/*
 * Sends a one-field JSON body to the unbind endpoint and maps any parsed reply to true.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑银行卡请求: sends the card's linkId; the reply carries nothing the client reads.
 */
public class UnbindCardRequest extends BaseRequest<Boolean> {

    private String linkId;

    public UnbindCardRequest(Context context, String linkId) {
        super(context);
        this.linkId = linkId;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // With org.json, a null linkId leaves the key out of the body.
        jsonObject.put("linkId", linkId);
        return jsonObject.toString();
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/unbind_card";
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        // Nothing in the reply is read.
        return true;
    }
}
