/*
 * First step of adding a bank card. It posts the account number and its mobile number to the
 * add_card path and reads back authSn and requestNo, which BindCardRequest later sends along with
 * the SMS code.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡请求，返回验证信息
 */
public class GetAddCardInfoRequest extends BaseRequest<AddCardInfo> {

    private String bankAccountNo;
    private String bankMobile;

    public GetAddCardInfoRequest(Context context, String bankAccountNo, String bankMobile) {
        super(context);
        this.bankAccountNo = bankAccountNo;
        this.bankMobile = bankMobile;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankAccountNo", bankAccountNo);
        jsonObject.put("bankMobile", bankMobile);
        return jsonObject.toString();
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/add_card";
    }

    @Override
    protected AddCardInfo result(JSONObject data) throws Exception {
        // Both values sit under a nested "data" object. If that object is absent, an AddCardInfo
        // is still returned with both fields left unset. A missing key inside the object becomes
        // an empty string.
        data = data.optJSONObject("data");
        AddCardInfo info = new AddCardInfo();
        if (data != null) {
            info.authSn = data.optString("authSn");
            info.requestNo = data.optString("requestNo");
        }
        return info;
    }
}
