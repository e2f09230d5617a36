/*
 * Fetches the user's balance, sending an empty JSON object as the body, and maps the response's
 * available, total and frozen amounts into a BalanceInfo.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tim.demo.bean.BalanceInfo;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取余额信息请求
 */
public class GetBalanceInfoRequest extends BaseRequest<BalanceInfo> {


    public GetBalanceInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected String url() {
        return "/api/v1/user/balance";
    }

    @Override
    protected BalanceInfo result(JSONObject data) throws Exception {
        // Reads the nested "data" object. Each amount falls back to 0 when missing or not numeric.
        // Without the object, the BalanceInfo is returned with nothing assigned.
        data = data.optJSONObject("data");
        BalanceInfo balanceInfo = new BalanceInfo();
        if (data != null) {
            balanceInfo.availableBalance = data.optDouble("availableBalance", 0);
            balanceInfo.balance = data.optDouble("balance", 0);
            balanceInfo.frozenBalance = data.optDouble("frozenBalance", 0);
        }
        return balanceInfo;
    }
}
