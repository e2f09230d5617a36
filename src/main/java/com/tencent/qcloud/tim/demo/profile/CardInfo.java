/*
 * One bound bank card read from a JSON object. It is Serializable so CardManageActivity can return
 * it in an Intent extra.
 */
package com.tencent.qcloud.tim.demo.profile;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 银行卡信息
 */
public class CardInfo implements Serializable {
	public String linkId;
	public String bankAccountNo;
	public String bankName;
	public String bankMobile;
	public String cardType;
	public String bindTime;
	public String bindFunction;
	
	/**
	 * optString turns each missing key into an empty string instead of throwing. Returning this
	 * lets parse be chained right after the constructor.
	 */
	public CardInfo parse(JSONObject data) {
		linkId = data.optString("linkId");
		bankAccountNo = data.optString("bankAccountNo");
		bankName = data.optString("bankName");
		bankMobile = data.optString("bankMobile");
		cardType = data.optString("cardType");
		bindTime = data.optString("bindTime");
		bindFunction = data.optString("bindFunction");
		return this;
	}
}
