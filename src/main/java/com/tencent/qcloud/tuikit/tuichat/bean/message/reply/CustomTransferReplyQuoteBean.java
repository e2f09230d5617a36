/*
 * Reply-quote bean for transfer messages, reusing the text quote type.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public class CustomTransferReplyQuoteBean extends TextReplyQuoteBean {
    /**
     * The empty body means nothing from the quoted message is read here.
     */
    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
    }
}
