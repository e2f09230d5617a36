/*
 * Confirms receipt of a pending transfer. body() sends the transfer code together with the token
 * from GetTransferTokenRequest to the confirm endpoint.
 */
package com.tencent.qcloud.tim.demo.transfer;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferConfirmRequest extends BaseRequest<Boolean> {

    private String transferCode;

    private String token;

    public TransferConfirmRequest(Context context, String transferCode, String token) {
        super(context);
        this.transferCode = transferCode;
        this.token = token;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("transferCode", transferCode);
        jsonObject.put("token", token);
        return jsonObject.toString();
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        // The response body is ignored, so any completion BaseRequest reports as success reaches
        // TransferDetailActivity.doReceive as true, which then marks the transfer received.
        return true;
    }

    @Override
    protected String url() {
        return "/api/v1/transfer/confirm";
    }
}
