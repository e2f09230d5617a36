/*
 * One supported bank, parsed from a JSON object; keys that are missing become empty strings
 * because optString is used.
 */
package com.tencent.qcloud.tim.demo.profile;

import java.io.Serializable;

import org.json.JSONObject;

public class BankInfo implements Serializable {
    public String code;
    public String bankName;
    public String remark;

    public BankInfo parse(JSONObject object) {
        this.code = object.optString("code");
        this.bankName = object.optString("bankName");
        this.remark = object.optString("remark");
        return this;
    }
}
