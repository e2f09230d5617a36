// Stand-in for the IM SDK (the real one can't be had here): the outcome for one conversation of a bulk delete.
package com.tencent.imsdk.v2;

public class V2TIMConversationOperationResult {
    private final String conversationID;
    private final int resultCode;

    V2TIMConversationOperationResult(String conversationID, int resultCode) {
        this.conversationID = conversationID;
        this.resultCode = resultCode;
    }

    public String getConversationID() {
        return conversationID;
    }

    /** 0 when done. */
    public int getResultCode() {
        return resultCode;
    }
}
