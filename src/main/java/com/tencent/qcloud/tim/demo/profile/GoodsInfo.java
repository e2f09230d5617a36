/*
 * Holds one goods entry read from the goods list response; it is Serializable so GoodsListAdapter
 * can put it in an Intent extra that GoodsDetailActivity reads back.
 */
package com.tencent.qcloud.tim.demo.profile;

import java.io.Serializable;

import org.json.JSONObject;

public class GoodsInfo implements Serializable {

    public String title;
    public String image;
    public String desc;
    public int price;

    public String detailUrl;

    /**
     * Missing keys become empty strings and a price of 0; it returns this so a new instance can be
     * parsed and used in one expression.
     */
    public GoodsInfo parse(JSONObject each) {
        detailUrl = each.optString("detailUrl");
        title = each.optString("title");
        image = each.optString("image");
        desc = each.optString("desc");
        price = each.optInt("price");
        return this;
    }

}
