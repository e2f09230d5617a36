// Stand-in for the IM SDK (the real one can't be had here): the entry point - sign-in (any non-empty id and
// signature), profiles, joining groups, and the managers - over the process's in-memory store.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    /** Signs in; the account is created when new. Empty id or signature: error 6017. */
    public void login(String userID, String userSig, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.login(userID, userSig), cb);
    }

    public void logout(V2TIMCallback cb) {
        IMStore.plain(IMStore::logout, cb);
    }

    /** The signed-in user, or null. */
    public String getLoginUser() {
        return IMStore.loginUser();
    }

    /** Profiles of the known ids among userIDs. */
    public void getUsersInfo(List<String> userIDs, V2TIMValueCallback<List<V2TIMUserFullInfo>> cb) {
        IMStore.value(() -> IMStore.usersInfo(userIDs), cb);
    }

    /** Sets the non-null nickname, avatar and signature of info on the login user. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.setSelfInfo(info), cb);
    }

    /** Makes the login user a member of the group; error 10010 when there is no such group. */
    public void joinGroup(String groupID, String message, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.joinGroup(groupID), cb);
    }
}
