/*
 * Describes a balance recharge order request. The constructor stores the amount, link id and
 * payment type, and body() serializes them as a JSON object for the path that url() returns.
 * result() turns the reply's data object into an OrderInfo. BaseRequest decides how and when these
 * three methods are called.
 */
package com.tencent.qcloud.tim.demo.alipay;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRechargeRequest extends BaseRequest<OrderInfo> {

    /**
     * 充值金额
     */
    private double amount;
    /**
     * 流水单号
     */
    private String linkId;
    /**
     * 支付类型
     */
    private int type;

    public OrderRechargeRequest(Context context, double amount, String linkId, int type) {
        super(context);
        this.amount = amount;
        this.linkId = linkId;
        this.type = type;
    }


    @Override
    protected String url() {
        return "/api/v1/order/balance_recharge";
    }

    @Override
    protected String body() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("amount", amount);
        object.put("linkId", linkId);
        object.put("type", type);
        return object.toString();
    }

    @Override
    protected OrderInfo result(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        OrderInfo orderInfo = new OrderInfo();
        // Without a data object, the returned OrderInfo keeps all three fields null. With one,
        // optString gives an empty string for any missing key.
        if (data != null) {
            orderInfo.bills = data.optString("bills");
            orderInfo.outThreadNo = data.optString("outThreadNo");
            orderInfo.pageUrl = data.optString("pageUrl");
        }
        return orderInfo;
    }
}
