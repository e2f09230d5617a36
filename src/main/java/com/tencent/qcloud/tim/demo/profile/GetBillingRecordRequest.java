/*
 * Requests one page of billing records inside a time window and hands the response's nested "data"
 * object to BillingEntity.parse. BillingActivity supplies the page values and the bounds of the
 * chosen month.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;

import com.tencent.qcloud.tim.demo.bean.BillingEntity;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人账单页面请求
 */
public class GetBillingRecordRequest extends BaseRequest<BillingEntity> {

    /**
     * current is the page number and size is the page length, both taken from the paged list.
     */
    private int current;
    private int size;
    /**
     * Epoch milliseconds. BillingActivity passes the first and last millisecond of the selected
     * month.
     */
    private long start;
    private long end;

    public GetBillingRecordRequest(Context context, int current, int size, long start, long end) {
        super(context);
        this.current = current;
        this.size = size;
        this.start = start;
        this.end = end;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("current", current);
        jsonObject.put("size", size);
        jsonObject.put("start", start);
        jsonObject.put("end", end);
        return jsonObject.toString();
    }

    @Override
    protected String url() {
        return "/api/v1/billing_record/record";
    }

    @Override
    protected BillingEntity result(JSONObject data) throws Exception {
        data = data.optJSONObject("data");
        return new BillingEntity().parse(data);
    }
}
