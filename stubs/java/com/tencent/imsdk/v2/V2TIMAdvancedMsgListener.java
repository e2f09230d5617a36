// Stand-in for the IM SDK (the real one can't be had here): listener for messages stored, changed or deleted
// in a conversation of the logged-in user.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {

    /** A message was stored in a conversation of the login user (the user's own sends included). */
    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    /** A message of the login user was modified or deleted. */
    public void onRecvMessageModified(V2TIMMessage msg) {
    }
}
