/*
 * Fetches the list of phone area codes with an empty JSON body and turns each element of the
 * "data" array into an AreaCodeEntity. GetUrlByLoop also uses it to probe whether the current
 * server answers.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;

import com.tencent.qcloud.tim.demo.bean.AreaCodeEntity;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAreaCodeListRequest extends BaseRequest<List<AreaCodeEntity>> {

    public GetAreaCodeListRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected List<AreaCodeEntity> result(JSONObject jsonObject) throws Exception {
        // optJSONArray gives null when "data" is missing or not an array, and the method then
        // returns an empty list, not null; getJSONObject throws if an element is not an object,
        // and that ends result.
        JSONArray data = jsonObject.optJSONArray("data");
        List<AreaCodeEntity> result = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                result.add(new AreaCodeEntity().parse(data.getJSONObject(i)));
            }
        }
        return result;
    }

    @Override
    protected String url() {
        return "/api/v1/third_party/phone_area";
    }
}
