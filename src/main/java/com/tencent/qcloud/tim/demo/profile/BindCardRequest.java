/*
 * Confirms adding a bank card. It posts authSn and requestNo, the same keys GetAddCardInfoRequest
 * reads, together with the SMS code to the add_card_confirm path. The response body is not read:
 * reaching result counts as success and yields true.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡请求
 */
public class BindCardRequest extends BaseRequest<Boolean> {

    private String authSn;
    private String requestNo;
    private String smsCode;

    public BindCardRequest(Context context, String authSn, String requestNo, String smsCode) {
        super(context);
        this.authSn = authSn;
        this.requestNo = requestNo;
        this.smsCode = smsCode;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("authSn", authSn);
        jsonObject.put("requestNo", requestNo);
        jsonObject.put("smsCode", smsCode);
        return jsonObject.toString();
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/add_card_confirm";
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        return true;
    }
}
