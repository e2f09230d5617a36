package com.tencent.qcloud.tim.demo.version;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新请求: sends the channel and the version without dots. The result's url is data.url, the
 * download address of a newer version, or "" when this one is the latest.
 */
public class CheckUpdateRequest extends BaseRequest<VersionInfo> {

    private String channel;
    private String version;

    public CheckUpdateRequest(Context context, String channel, String version) {
        super(context);
        this.channel = channel;
        this.version = version;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", channel);
        jsonObject.put("version", version);
        return jsonObject.toString();
    }

    @Override
    protected String url() {
        return "/api/v1/version/update";
    }

    @Override
    protected VersionInfo result(JSONObject object) throws Exception {
        VersionInfo info = new VersionInfo();
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            info.url = data.optString("url");
        }
        return info;
    }
}
