package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

/**
 * A text message. For a message of a kind that has no bubble of its own, text stays null and
 * extra names the kind, e.g. "[图片]".
 */
public class TextMessageBean extends TUIMessageBean {
    private String text;
    private String extra;

    @Override
    public String onGetDisplayString() {
        return text != null ? text : extra;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        switch (v2TIMMessage.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                text = v2TIMMessage.getTextElem().getText();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                extra = "[图片]";
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                extra = "[视频]";
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                extra = "[文件]" + v2TIMMessage.getFileElem().getFileName();
                break;
            default:
                extra = "[自定义消息]";
                break;
        }
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }
}
