package com.tencent.qcloud.tuikit.timcommon.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Wraps one IM message for display. setCommonAttribute keeps the message; onProcessMessage lets a
 * subclass parse its payload.
 */
public abstract class TUIMessageBean {
    private V2TIMMessage v2TIMMessage;

    /**
     * Text shown for the message in conversation lists and search results.
     */
    public abstract String onGetDisplayString();

    public abstract void onProcessMessage(V2TIMMessage v2TIMMessage);

    public void setCommonAttribute(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public boolean isSelf() {
        return v2TIMMessage != null && v2TIMMessage.isSelf();
    }

    /**
     * Send time in seconds.
     */
    public long getMessageTime() {
        return v2TIMMessage == null ? 0 : v2TIMMessage.getTimestamp();
    }

    public String getSender() {
        return v2TIMMessage == null ? null : v2TIMMessage.getSender();
    }

    /**
     * The sender's nickname, or the sender's id when there is none.
     */
    public String getNickName() {
        if (v2TIMMessage == null) {
            return null;
        }
        String nickName = v2TIMMessage.getNickName();
        return nickName == null || nickName.isEmpty() ? v2TIMMessage.getSender() : nickName;
    }
}
