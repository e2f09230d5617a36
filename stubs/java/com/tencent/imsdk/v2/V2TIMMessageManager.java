// Stand-in for the IM SDK (the real one can't be had here): creating, sending, reading, changing, deleting and
// searching messages of the login user in the process's in-memory store.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageManager {

    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath, imagePath));
    }

    /** type (the file's format) is not kept; duration is in seconds. */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, new V2TIMVideoElem(videoFilePath, duration, snapshotPath));
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, new V2TIMFileElem(filePath, fileName));
    }

    /**
     * Sends msg from the login user to exactly one of receiver (a user id) or groupID: stores it, updates both
     * sides' conversations, tells the listeners, then returns msg. Errors: 6014 not logged in, 6017 bad
     * arguments, 10010 no such group, 10007 not a member.
     */
    public void sendMessage(V2TIMMessage msg, String receiver, String groupID, V2TIMValueCallback<V2TIMMessage> cb) {
        IMStore.value(() -> IMStore.sendFromLogin(msg, receiver, groupID), cb);
    }

    /** Up to count messages with userID older than lastMsg (the newest when null), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> cb) {
        IMStore.value(() -> IMStore.history("c2c_" + userID, count, lastMsg), cb);
    }

    /** Up to count messages of the group older than lastMsg (the newest when null), newest first. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> cb) {
        IMStore.value(() -> IMStore.history("group_" + groupID, count, lastMsg), cb);
    }

    /** msg is the stored object, so its changed data is kept; the listeners get onRecvMessageModified. */
    public void modifyMessage(V2TIMMessage msg, V2TIMCompleteCallback<V2TIMMessage> cb) {
        int code = 0;
        String desc = "";
        try {
            IMStore.run(() -> IMStore.modify(msg));
        } catch (IMStore.Err e) {
            code = e.code;
            desc = e.getMessage();
        }
        if (cb != null) {
            cb.onComplete(code, desc, msg);
        }
    }

    /** Deletes the messages for the login user only. */
    public void deleteMessages(List<V2TIMMessage> msgs, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.deleteMessages(msgs), cb);
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.clear("c2c_" + userID), cb);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.clear("group_" + groupID), cb);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.markRead("c2c_" + userID), cb);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.markRead("group_" + groupID), cb);
    }

    /** Searches the login user's messages; see V2TIMMessageSearchParam for the filters and paging. */
    public void searchLocalMessages(V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> cb) {
        IMStore.value(() -> IMStore.search(param == null ? new V2TIMMessageSearchParam() : param), cb);
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMStore.addListener(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMStore.removeListener(listener);
    }
}
