/*
 * Asks the server for the current state of one money transfer. It sends the transfer code as the
 * "code" field of a JSON body and reads an int "state" from the reply's "data" object.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.transfer;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransferDetailRequest extends BaseRequest<Integer> {
    private String transferCode;

    public GetTransferDetailRequest(Context context, String transferCode) {
        super(context);
        this.transferCode = transferCode;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", transferCode);
        return jsonObject.toString();
    }

    @Override
    protected Integer result(JSONObject json) throws Exception {
        JSONObject jsonObject = json.optJSONObject("data");
        // With no "data" object the result is 0. optInt also gives 0 when "state" is absent, so a
        // 0 result can't be told apart from a missing value.
        if (jsonObject != null) {
            return jsonObject.optInt("state");
        }
        return 0;
    }

    @Override
    protected String url() {
        return "/api/v1/transfer/transfer_info";
    }
}
