/*
 * Fetches the details of one transfer. body() sends the transfer code under the key "code" to the
 * transfer_info endpoint. result() builds a TransferDetailInfo from the response's "data" object.
 */
package com.tencent.qcloud.tim.demo.transfer;

import android.content.Context;

import com.tencent.qcloud.tim.demo.bean.TransferDetailInfo;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransferDetailRequest extends BaseRequest<TransferDetailInfo> {

    private String transferCode;

    public GetTransferDetailRequest(Context context, String transferCode) {
        super(context);
        this.transferCode = transferCode;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", transferCode);
        return jsonObject.toString();
    }

    @Override
    protected TransferDetailInfo result(JSONObject data) throws Exception {
        // When "data" is missing, the caller still gets an unparsed TransferDetailInfo rather than
        // null, so TransferDetailActivity's onSuccess can read its state without a null check.
        JSONObject resultJson = data.optJSONObject("data");
        TransferDetailInfo info = new TransferDetailInfo();
        if (resultJson != null) {
            info.parse(resultJson);
        }
        return info;
    }

    @Override
    protected String url() {
        return "/api/v1/transfer/transfer_info";
    }
}
