// Stand-in for the IM SDK (the real one can't be had here): the IM service's server-side API that the backend
// stand-in (same process) calls on the shared in-memory store.
package com.tencent.imsdk.v2;

public final class IMServer {

    private IMServer() {
    }

    /** Sets the nickname and avatar (when non-null) of the account, creating it when new. */
    public static void setProfile(String userID, String nickName, String faceUrl) {
        IMStore.run(() -> IMStore.setProfile(userID, nickName, faceUrl, null));
    }

    /**
     * Sends a message from one user to another exactly as a client send would (listeners of a logged-in party
     * are told). elemType TEXT: content is the text; IMAGE: content is the image URL or local path.
     */
    public static void sendC2CMessage(String fromUserID, String toUserID, int elemType, String content) {
        V2TIMMessage m;
        if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            m = new V2TIMMessage(elemType, new V2TIMTextElem(content));
        } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            boolean url = content != null && (content.startsWith("http://") || content.startsWith("https://"));
            m = new V2TIMMessage(elemType, new V2TIMImageElem(url ? null : content, content));
        } else {
            throw new IllegalArgumentException("unsupported element type " + elemType);
        }
        IMStore.run(() -> IMStore.send(m, fromUserID, toUserID, null));
    }

    /** The owner of the group, or null when there is no such group. */
    public static String getGroupOwner(String groupID) {
        return IMStore.run(() -> IMStore.groupOwner(groupID));
    }

    /** Removes the group's messages from senderUserID for everyone; returns how many were removed. */
    public static int deleteGroupMessagesFromSender(String groupID, String senderUserID) {
        return IMStore.run(() -> IMStore.deleteFromSender(groupID, senderUserID));
    }

    /** Empties the whole store (accounts, groups, messages, login, listeners). */
    public static void reset() {
        IMStore.run(IMStore::reset);
    }
}
