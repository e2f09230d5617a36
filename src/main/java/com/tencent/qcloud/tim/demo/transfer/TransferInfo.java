/*
 * Response of the transfer request. parse fills only pageUrl and transferCode, with empty strings
 * for missing keys; TransferActivity sets amount and note itself.
 */
package com.tencent.qcloud.tim.demo.transfer;

import java.io.Serializable;

import org.json.JSONObject;

public class TransferInfo implements  Serializable{

    public String pageUrl;
    public String transferCode;
    public double amount;  //转账金额
    public String note;  //转账备注

    public TransferInfo parse(JSONObject data) {
        pageUrl = data.optString("pageUrl");
        transferCode = data.optString("transferCode");

        return this;
    }
}
