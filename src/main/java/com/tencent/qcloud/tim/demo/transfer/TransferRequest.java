/*
 * Sends a transfer of an amount to the account given by toCode, together with the token, as a JSON
 * body posted to a fixed API path, and turns the reply's data object into a TransferInfo; it
 * overrides the url, body and result hooks of BaseRequest.
 */
package com.tencent.qcloud.tim.demo.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/*
转账
 */
public class TransferRequest extends BaseRequest<TransferInfo> {

    private double amount;
    private String content;
    private String toCode;
    private String token;

    public TransferRequest(Context context, double amount, String content, String toCode, String token) {
        super(context);
        this.amount = amount;
        this.content = content;
        this.toCode = toCode;
        this.token = token;
    }

    @Override
    protected String url() {
        return "/api/v1/transfer/transfer";
    }

    @Override
    protected String body() throws JSONException {
        JSONObject object = new JSONObject();
        // The amount goes in as a JSON number, not a string.
        object.put("amount", amount);
        // A null or empty note leaves the content key out of the body entirely rather than sending
        // it blank.
        if (!TextUtils.isEmpty(content)) {
            object.put("content", content);
        }
        object.put("toCode", toCode);
        object.put("token", token);
        return object.toString();
    }

    @Override
    protected TransferInfo result(JSONObject object) throws Exception {
        // optJSONObject gives null when "data" is missing or not an object; the result is then
        // null too.
        JSONObject data = object.optJSONObject("data");
        return data == null ? null : new TransferInfo().parse(data);
    }
}
