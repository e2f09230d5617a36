/*
 * Fills an area-code record in place from a JSON object and returns the same instance so parsing
 * can be chained.
 */
package com.tencent.qcloud.tim.demo.bean;

import org.json.JSONObject;

public class AreaCodeEntity {


    public int areaCode;
    public String continent;
    public String country;
    public int id;


    /**
     * jsonObject must be non-null; absent keys give 0 for numbers and empty strings for text
     * instead of throwing.
     */
    public AreaCodeEntity parse(JSONObject jsonObject) {
        this.areaCode = jsonObject.optInt("areaCode");
        this.continent = jsonObject.optString("continent");
        this.country = jsonObject.optString("country");
        this.id = jsonObject.optInt("id");
        return this;
    }
}
