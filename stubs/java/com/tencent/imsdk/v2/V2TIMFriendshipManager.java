// Stand-in for the IM SDK (the real one can't be had here): the login user's friends in the process's
// in-memory store (adding needs no approval).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendshipManager {

    V2TIMFriendshipManager() {
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> cb) {
        IMStore.value(IMStore::friendList, cb);
    }

    /** Makes userID and the login user friends of each other; adding yourself: error 30539. */
    public void addFriend(String userID, V2TIMCallback cb) {
        IMStore.plain(() -> IMStore.addFriend(userID), cb);
    }
}
