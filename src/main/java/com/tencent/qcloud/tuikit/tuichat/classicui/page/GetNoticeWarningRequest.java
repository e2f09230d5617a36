/*
 * Server request with an empty JSON body that returns the "data" string of the notice endpoint's
 * response.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeWarningRequest extends BaseRequest<String> {


    public GetNoticeWarningRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        // The endpoint takes no parameters, so an empty object "{}" is posted.
        return new JSONObject().toString();
    }

    @Override
    protected String result(JSONObject json) throws Exception {
        // optString returns "" when "data" is absent, so callers never receive null from this
        // parser.
        return json.optString("data");
    }

    @Override
    protected String url() {
        return "/api/v1/notice/waring";
    }
}
