/*
 * Asks the wallet service for the supply-picture add state by sending an empty JSON body and
 * returns the integer found in the response's "data" field.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSupplyPicStateRequest extends BaseRequest<Integer> {


    public GetSupplyPicStateRequest(Context context) {
        super(context);
    }


    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected Integer result(JSONObject object) throws Exception {
        // A missing or non-numeric "data" falls back to 0, so 0 also stands for "no value".
        return object.optInt("data", 0);
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/supply_pic_add_state";
    }

}
