/*
 * Reads one billing entry from JSON and returns itself, as BillingEntity.parse expects.
 */
package com.tencent.qcloud.tim.demo.bean;

import org.json.JSONObject;

public class BillingItemInfo {
    public double amount;

    public long timestamp;

    public String title;

    public double type;

    public BillingItemInfo parse(JSONObject jsonObject) {
        amount = jsonObject.optDouble("amount");
        timestamp = jsonObject.optLong("timestamp");
        title = jsonObject.optString("title");
        // The value is read as an int and widened to double, so an absent key gives 0.0.
        type = jsonObject.optInt("type");
        return this;
    }
}
