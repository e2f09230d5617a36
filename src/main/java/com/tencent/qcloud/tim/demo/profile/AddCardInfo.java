/*
 * Holds the two identifiers from a card verification-code request, which the later bind request
 * sends back.
 */
package com.tencent.qcloud.tim.demo.profile;

import java.io.Serializable;

import org.json.JSONObject;

public class AddCardInfo implements Serializable {
    public String authSn;
    public String requestNo;

    public AddCardInfo parse(JSONObject object) {
        this.authSn = object.optString("authSn");
        this.requestNo = object.optString("requestNo");
        return this;
    }
}
