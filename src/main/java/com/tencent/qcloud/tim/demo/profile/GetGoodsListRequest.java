/*
 * Fetches the goods shown in GoodsListActivity: it sends an empty JSON body to the goodsList path
 * and maps each element of the response's "data" array to a GoodsInfo, which GoodsListAdapter then
 * displays and passes on to the detail screen.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGoodsListRequest extends BaseRequest<List<GoodsInfo>> {


    public GetGoodsListRequest(Context context) {
        super(context);
    }


    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected List<GoodsInfo> result(JSONObject object) throws Exception {
        // A missing or non-array "data" leaves the list empty, which the activity shows as an
        // empty grid.
        JSONArray data = object.optJSONArray("data");
        List<GoodsInfo> infos = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject each = data.getJSONObject(i);

                // parse fills the new GoodsInfo in place and returns it, so it can be added
                // directly.
                infos.add(new GoodsInfo().parse(each));
            }
        }

        return infos;
    }

    @Override
    protected String url() {
        return "/api/v1/customer_service/goodsList";
    }

}
