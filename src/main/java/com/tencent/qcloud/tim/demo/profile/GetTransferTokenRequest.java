/*
 * Requests a transfer token: the type passed to the constructor is sent as {"type": n} and the
 * response's "data" string is returned as the token.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransferTokenRequest extends BaseRequest<String> {

    /**
     * Set once in the constructor and read only when body() builds the JSON.
     */
    private int type;

    public GetTransferTokenRequest(Context context, int type) {
        super(context);
        this.type = type;
    }


    @Override
    protected String body() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        return json.toString();
    }

    @Override
    protected String result(JSONObject object) throws Exception {
        // optString returns an empty string, not null, when "data" is absent, so callers should
        // test for emptiness.
        return object.optString("data");
    }

    @Override
    protected String url() {
        return "/api/v1/transfer/token";
    }

}
