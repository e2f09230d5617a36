/*
 * Fetches the latest notice by posting an empty JSON object to a fixed path, then maps the
 * response's "data" object into a NoticeInfo.
 */
package com.tencent.qcloud.tuikit.tuiconversation.request;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;
import com.tencent.qcloud.tuikit.tuiconversation.bean.NoticeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeRequest extends BaseRequest<NoticeInfo> {

    public GetNoticeRequest(Context context) {
        super(context);
    }

    @Override
    protected String url() {
        return "/api/v1/notice/latest";
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected NoticeInfo result(JSONObject result) throws Exception {
        // optJSONObject returns null when "data" is missing. The method then returns a NoticeInfo
        // with default fields instead of throwing, and the opt getters give "" or 0 for any
        // missing key.
        JSONObject data = result.optJSONObject("data");
        NoticeInfo noticeInfo = new NoticeInfo();
        if (data != null) {
            noticeInfo.url = data.optString("url");
            noticeInfo.content = data.optString("content");
            noticeInfo.id = data.optInt("id");
        }
        return noticeInfo;
    }
}
