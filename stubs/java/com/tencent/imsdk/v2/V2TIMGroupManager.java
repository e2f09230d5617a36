// Stand-in for the IM SDK (the real one can't be had here): creating and reading groups in the process's
// in-memory store.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {

    V2TIMGroupManager() {
    }

    /** The login user creates and owns the group, with memberUserIDs as members; returns the new group id. */
    public void createGroup(String groupType, String groupName, List<String> memberUserIDs, V2TIMValueCallback<String> cb) {
        IMStore.value(() -> IMStore.createGroup(groupType, groupName, memberUserIDs), cb);
    }

    /** The known groups among groupIDs. */
    public void getGroupsInfo(List<String> groupIDs, V2TIMValueCallback<List<V2TIMGroupInfo>> cb) {
        IMStore.value(() -> IMStore.groupsInfo(groupIDs), cb);
    }
}
