/*
 * Turns a billing JSON response into expenditure and income totals plus one page of entries. Each
 * entry goes through BillingItemInfo.parse, and the results are collected in a PagedItemEntity
 * with the page counters from the nested pageUtils object.
 */
package com.tencent.qcloud.tim.demo.bean;

import com.tencent.qcloud.tuikit.timcommon.bean.PagedItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingEntity {
    public double expenditure;
    public double income;
    public PagedItemEntity<BillingItemInfo> pagedData;

    /**
     * A null object leaves every field at its default and still returns this; an absent total
     * becomes NaN through optDouble.
     */
    public BillingEntity parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            this.expenditure = jsonObject.optDouble("expenditure");
            this.income = jsonObject.optDouble("income");
            // Without pageUtils, pagedData is not assigned, so it stays null on a fresh instance.
            JSONObject pageUtils = jsonObject.optJSONObject("pageUtils");
            if (pageUtils != null) {
                PagedItemEntity<BillingItemInfo> pagedItemEntity = new PagedItemEntity<>();
                pagedItemEntity.currPage = pageUtils.optInt("currPage");
                pagedItemEntity.pageSize = pageUtils.optInt("pageSize");
                pagedItemEntity.totalPage = pageUtils.optInt("totalPage");
                pagedItemEntity.totalCount = pageUtils.optInt("totalCount");
                List<BillingItemInfo> billingItemInfoList = new ArrayList<>();
                JSONArray list = pageUtils.optJSONArray("list");
                // getJSONObject throws JSONException for a non-object element, which propagates
                // out of parse.
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        BillingItemInfo info = new BillingItemInfo().parse(list.getJSONObject(i));
                        billingItemInfoList.add(info);
                    }
                }
                // An absent or empty list still yields an empty, non-null list.
                pagedItemEntity.setList(billingItemInfoList);
                this.pagedData = pagedItemEntity;
            }
        }
        return this;
    }
}
