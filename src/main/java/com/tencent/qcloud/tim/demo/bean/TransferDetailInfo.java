/*
 * Fills a transfer record's amount, note, parties, state and times from a JSON object, returning
 * itself so a caller can parse and use it in one expression.
 */
package com.tencent.qcloud.tim.demo.bean;

import org.json.JSONObject;

public class TransferDetailInfo {

    public double amount;
    public String content;
    public String fromCode;
    public int state;
    public String toCode;
    public String transferCode;
    public long createDate;
    public long dealDate;

    public TransferDetailInfo parse(JSONObject jsonObject) {
        amount = jsonObject.optDouble("amount");
        content = jsonObject.optString("content");
        fromCode = jsonObject.optString("fromCode");
        state = jsonObject.optInt("state");
        toCode = jsonObject.optString("toCode");
        transferCode = jsonObject.optString("transferCode");
        createDate = jsonObject.optLong("createDate");
        // dealDate is taken from the "timestamp" key, not a "dealDate" key.
        dealDate = jsonObject.optLong("timestamp");
        return this;
    }
}
