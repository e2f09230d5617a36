/*
 * Asks the server to return a pending transfer. body() sends only the transfer code, with no
 * token, to the refund endpoint. result() ignores the response and yields true, so doRefund marks
 * the transfer returned on any reported success.
 */
package com.tencent.qcloud.tim.demo.transfer;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferRefundRequest extends BaseRequest<Boolean> {

    private String transferCode;

    public TransferRefundRequest(Context context, String transferCode) {
        super(context);
        this.transferCode = transferCode;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("transferCode", transferCode);
        return jsonObject.toString();
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/transfer/refund";
    }
}
