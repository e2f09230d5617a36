package com.tencent.qcloud.tuikit.timcommon.server.okhttp;

import android.content.Context;

import org.json.JSONObject;

/**
 * Checks the reply envelope: any code other than 200 becomes a RequestException carrying the
 * server's code and message ("msg", else "message").
 */
public class CodeChecker {
    private static final CodeChecker sInstance = new CodeChecker();

    public static CodeChecker getInstance(Context context) {
        return sInstance;
    }

    public void checkCode(JSONObject response) throws RequestException {
        int code = response.optInt("code", -1);
        if (code != 200) {
            String message = response.optString("msg", response.optString("message"));
            throw new RequestException(message, code);
        }
    }
}
