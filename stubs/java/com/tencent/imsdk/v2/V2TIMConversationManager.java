// Stand-in for the IM SDK (the real one can't be had here): the login user's conversation list in the
// process's in-memory store.
package com.tencent.imsdk.v2;

import java.util.Collections;
import java.util.List;

public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    /** count conversations from offset nextSeq, newest activity first. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> cb) {
        IMStore.value(() -> IMStore.conversations(nextSeq, count), cb);
    }

    /** Removes the conversations from the list until a new message arrives; clearMessage also deletes their messages for the user. */
    public void deleteConversationList(List<String> conversationIDs, boolean clearMessage,
                                       V2TIMValueCallback<List<V2TIMConversationOperationResult>> cb) {
        IMStore.value(() -> IMStore.deleteConversations(conversationIDs, clearMessage), cb);
    }

    /** Removes one conversation from the list; its messages stay. */
    public void deleteConversation(String conversationID, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.deleteConversations(Collections.singletonList(conversationID), false), cb);
    }
}
