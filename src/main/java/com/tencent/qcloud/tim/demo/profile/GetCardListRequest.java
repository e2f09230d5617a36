/*
 * Fetches the user's card list: it sends an empty JSON object as the body to the card_list path
 * and turns the response's "data" array into CardInfo objects, one per element, in array order.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCardListRequest extends BaseRequest<List<CardInfo>> {


    public GetCardListRequest(Context context) {
        super(context);
    }


    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected List<CardInfo> result(JSONObject object) throws Exception {
        // optJSONArray yields null when "data" is missing or not an array, so the caller then gets
        // an empty list instead of an error.
        JSONArray data = object.optJSONArray("data");
        List<CardInfo> infos = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                // getJSONObject throws if an element is not an object, failing the whole result
                // rather than skipping that entry.
                JSONObject each = data.getJSONObject(i);

                infos.add(new CardInfo().parse(each));
            }
        }

        return infos;
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/card_list";
    }

}
