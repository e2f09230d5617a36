/*
 * Requests a new image captcha with an empty body and returns the "data" value as raw image bytes.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetImgCaptchaRequest extends BaseRequest<byte[]> {

    public GetImgCaptchaRequest(Context context) {
        super(context);
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected byte[] result(JSONObject jsonObject) throws Exception {
        // get throws JSONException when "data" is missing, and the cast throws ClassCastException
        // when the stored value is not a byte array; both leave through result's throws clause.
        return (byte[]) jsonObject.get("data");
    }

    @Override
    protected String url() {
        return "/api/v1/third_party/captcha";
    }
}
