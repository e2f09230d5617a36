package com.tencent.qcloud.tuikit.tuisearch.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * The chat to open from a search result: its ID, whether it is a group, its title and the message
 * to show.
 */
public class ChatInfo {
    private String id;
    private boolean isGroup;
    private String chatName;
    private V2TIMMessage locateMessage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public V2TIMMessage getLocateMessage() {
        return locateMessage;
    }

    public void setLocateMessage(V2TIMMessage locateMessage) {
        this.locateMessage = locateMessage;
    }
}
