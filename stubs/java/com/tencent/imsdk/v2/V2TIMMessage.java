// Stand-in for the IM SDK (the real one can't be had here): one message. The store keeps one object per
// message and hands that same object to sender and receiver; sides and profiles are read at call time.
package com.tencent.imsdk.v2;

import java.util.HashSet;
import java.util.Set;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;

    private final int elemType;
    private final V2TIMElem elem;
    // Set by the store when the message is sent (under its lock).
    long seq;
    String msgID;
    String sender;
    String receiver;
    String groupID;
    long timestamp;
    /** Users for whom the message was deleted (local delete, clear, conversation delete). */
    final Set<String> hiddenFor = new HashSet<>();

    V2TIMMessage(int elemType, V2TIMElem elem) {
        this.elemType = elemType;
        this.elem = elem;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** The sender's nickname as it is now. */
    public String getNickName() {
        V2TIMUserFullInfo p = IMStore.profile(sender);
        return p == null ? null : p.getNickName();
    }

    /** The sender's avatar as it is now. */
    public String getFaceUrl() {
        V2TIMUserFullInfo p = IMStore.profile(sender);
        return p == null ? null : p.getFaceUrl();
    }

    /** For a c2c message, the other party as seen by the login user; null for a group message. */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        String me = IMStore.loginUser();
        return me != null && me.equals(sender) ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Send time in seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(IMStore.loginUser());
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null;
    }

    public V2TIMFileElem getFileElem() {
        return elem instanceof V2TIMFileElem ? (V2TIMFileElem) elem : null;
    }
}
