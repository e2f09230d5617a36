package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

/**
 * The quoted preview of a message that a reply refers to.
 */
public class TextReplyQuoteBean {
    private String text;

    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        text = messageBean.onGetDisplayString();
    }

    public String getText() {
        return text;
    }
}
