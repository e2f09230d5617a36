/*
 * Requests user information for a given code by posting a JSON body {"code": code} to a fixed
 * path, and returns the "onlyCode" string from the response's "data" object. The url, body and
 * result overrides supply the path, payload and parsing to BaseRequest.
 */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserCodeRequest extends BaseRequest<String> {

    private String code;

    public GetUserCodeRequest(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected String url() {
        return "/api/v1/user/user_info_ex";
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        return jsonObject.toString();
    }

    @Override
    protected String result(JSONObject jsonObject) throws Exception {
        // getJSONObject and getString throw a JSONException when "data" or "onlyCode" is missing,
        // unlike the opt variants.
        return jsonObject.getJSONObject("data").getString("onlyCode");
    }
}
