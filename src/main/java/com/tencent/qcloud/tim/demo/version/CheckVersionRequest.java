package com.tencent.qcloud.tim.demo.version;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查请求: asks whether the wallet and transfer features are switched on for this channel,
 * version (without dots) and phone. The result is data as a boolean (false when absent).
 */
public class CheckVersionRequest extends BaseRequest<Boolean> {

    private String channel;
    private String version;
    private String phoneNumber;

    public CheckVersionRequest(Context context, String channel, String version, String phoneNumber) {
        super(context);
        this.channel = channel;
        this.version = version;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", channel);
        jsonObject.put("version", version);
        jsonObject.put("phoneNumber", phoneNumber);
        return jsonObject.toString();
    }

    @Override
    protected String url() {
        return "/api/v1/version/check";
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        return data.optBoolean("data", false);
    }
}
