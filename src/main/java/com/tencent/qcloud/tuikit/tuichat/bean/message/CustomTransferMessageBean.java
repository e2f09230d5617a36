/*
 * Chat message bean for a transfer: onProcessMessage parses the custom element's JSON into
 * customMessage, and the preview text combines a prefix with the status wording for the sender's
 * side or the receiver's side.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomTransferMessage;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class CustomTransferMessageBean extends TUIMessageBean {
    public CustomTransferMessage customMessage;

    @Override
    public String onGetDisplayString() {
        // isSelf() picks the wording set. For example, state 0 from the current user gives the
        // "you started a transfer" text, while the same state from someone else gives the "please
        // collect" text.
        String info = CustomTransferMessage.getDefaultInfo(customMessage.state, isSelf());
        return  "[转账]" + info;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String text = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(text)) {
            try {
                Gson gson = new Gson();
                customMessage = gson.fromJson(text, CustomTransferMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomTransferMessageBean", "exception e = " + e);
                // On a parse failure, the empty payload has state 0, so the preview falls back to
                // the pending wording.
                customMessage = new CustomTransferMessage();
            }
        }
    }
}
