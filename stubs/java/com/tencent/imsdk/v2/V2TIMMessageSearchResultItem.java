// Stand-in for the IM SDK (the real one can't be had here): the search matches of one conversation.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchResultItem {
    private final String conversationID;
    private final int messageCount;
    private final List<V2TIMMessage> messageList;

    V2TIMMessageSearchResultItem(String conversationID, int messageCount, List<V2TIMMessage> messageList) {
        this.conversationID = conversationID;
        this.messageCount = messageCount;
        this.messageList = messageList;
    }

    public String getConversationID() {
        return conversationID;
    }

    /** Matches in this conversation. */
    public int getMessageCount() {
        return messageCount;
    }

    /** The page's matches when the search named a conversation, else all of them; newest first. */
    public List<V2TIMMessage> getMessageList() {
        return messageList;
    }
}
