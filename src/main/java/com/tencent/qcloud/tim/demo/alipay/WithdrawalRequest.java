/*
 * Backend request that posts a withdrawal amount and card linkId to the withdrawal endpoint and
 * yields the page URL from the response's "data" object.
 */
package com.tencent.qcloud.tim.demo.alipay;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalRequest extends BaseRequest<String> {

    private double amount;
    private String linkId;

    public WithdrawalRequest(Context context, double amount, String linkId) {
        super(context);
        this.amount = amount;
        this.linkId = linkId;
    }

    @Override
    protected String result(JSONObject dataObj) throws Exception {
        // "" is returned when "data" or its pageUrl is missing, and the activity treats "" as
        // failure.
        JSONObject data = dataObj.optJSONObject("data");
        return data == null ? "" : data.optString("pageUrl");
    }

    @Override
    protected String url() {
        return "/api/v1/withdrawal/withdrawal";
    }

    @Override
    protected String body() throws JSONException {
        // The amount goes into the JSON as a number and linkId as a string, under the keys
        // "amount" and "linkId".
        JSONObject json = new JSONObject();
        json.put("amount", amount);
        json.put("linkId", linkId);
        return json.toString();
    }

}
