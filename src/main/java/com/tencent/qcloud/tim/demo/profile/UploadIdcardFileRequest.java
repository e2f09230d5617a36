/*
 * Sends one image file to the wallet upload endpoint and returns the reply's "data" string, which
 * the ID card screen treats as the image URL. The base request takes the file from fileBody(); the
 * JSON body is an empty object, and no extra upload data or key is sent.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseFileRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadIdcardFileRequest extends BaseFileRequest<String> {
    private File file;

    public UploadIdcardFileRequest(Context context, File file) {
        super(context);
        this.file = file;
    }

    @Override
    protected String body() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected String result(JSONObject data) throws Exception {
        // optString yields an empty string when "data" is absent, and the caller then keeps no
        // URL.
        return data.optString("data");
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/upload";
    }

    @Override
    protected File fileBody() throws JSONException {
        return file;
    }

    @Override
    protected String uploadData() throws JSONException {
        return null;
    }

    @Override
    protected String uploadDataKey() {
        return null;
    }
}
