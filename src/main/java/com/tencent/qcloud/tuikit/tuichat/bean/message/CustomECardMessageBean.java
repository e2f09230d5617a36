/*
 * Chat message bean for a business card: onProcessMessage fills customMessage from the custom
 * element's JSON, and onGetDisplayString builds the conversation preview from its name.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomECardMessage;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class CustomECardMessageBean extends TUIMessageBean {
    public CustomECardMessage customMessage;

    @Override
    public String onGetDisplayString() {
        // If name is null, string concatenation prints "null" after the prefix.
        return  "[名片]" + customMessage.name;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // The custom payload bytes are decoded with the platform default charset before Gson
        // parses them.
        String text = new String(v2TIMMessage.getCustomElem().getData());
        // An empty payload skips parsing and leaves customMessage as it was before this call.
        if (!TextUtils.isEmpty(text)) {
            try {
                Gson gson = new Gson();
                customMessage = gson.fromJson(text, CustomECardMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomECardMessageBean", "exception e = " + e);
                // On a parse failure, a blank card keeps the default businessID "e_card" and null
                // id, name and avatar.
                customMessage = new CustomECardMessage();
            }
        }
    }
}
