/*
 * Builds the JSON body for the supply-pic endpoint from the constructor's values and reports true
 * once a reply is parsed.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充身份证照片请求: submits the URLs of the two uploaded ID-card photos (from
 * UploadIdcardFileRequest). realName and idCard are sent only when non-empty.
 */
public class SupplyCardPicRequest extends BaseRequest<Boolean> {

    private String realName;
    private String idCard;
    private String frontUrl;
    private String backUrl;

    public SupplyCardPicRequest(Context context, String realName, String idCard, String frontUrl, String backUrl) {
        super(context);
        this.realName = realName;
        this.idCard = idCard;
        this.frontUrl = frontUrl;
        this.backUrl = backUrl;
    }

    @Override
    protected String body() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // An empty or null name or ID number is left out rather than sent empty. For example,
        // realName "" with an idCard set gives a body with only idCard, frontUrl and backUrl.
        if (!TextUtils.isEmpty(realName)) {
            jsonObject.put("realName", realName);
        }
        if (!TextUtils.isEmpty(idCard)) {
            jsonObject.put("idCard", idCard);
        }
        // Both photo URLs are always put; with org.json, a null value removes the key, so a null
        // URL is simply absent from the body.
        jsonObject.put("frontUrl", frontUrl);
        jsonObject.put("backUrl", backUrl);
        return jsonObject.toString();
    }

    @Override
    protected String url() {
        return "/api/v1/wallet/supply_pic_add";
    }

    @Override
    protected Boolean result(JSONObject data) throws Exception {
        // The reply's content is not read; reaching this step means true.
        return true;
    }
}
