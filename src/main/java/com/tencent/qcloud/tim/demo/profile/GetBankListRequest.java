/*
 * Fetches the list of supported banks, sending an empty JSON body, and turns each element of the
 * response's "data" array into a BankInfo.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取银行列表请求
 */
public class GetBankListRequest extends BaseRequest<List<BankInfo>> {

    public GetBankListRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/bank_list";
    }

    @Override
    protected List<BankInfo> result(JSONObject data) throws Exception {
        // A missing "data" array yields an empty list, never null. An element that is not a JSON
        // object makes getJSONObject throw, which fails the whole parse.
        JSONArray jsonArray = data.optJSONArray("data");
        List<BankInfo> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new BankInfo().parse(jsonArray.getJSONObject(i)));
            }
        }
        return list;
    }
}
