// Stand-in for the IM SDK (the real one can't be had here): a group; the store keeps one per group and hands
// out copies.
package com.tencent.imsdk.v2;

import java.util.LinkedHashSet;
import java.util.Set;

public class V2TIMGroupInfo {
    final String groupID;
    final String groupName;
    final String groupType;
    final String owner;
    String faceUrl;
    final Set<String> members = new LinkedHashSet<>();

    V2TIMGroupInfo(String groupID, String groupName, String groupType, String owner) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.groupType = groupType;
        this.owner = owner;
    }

    V2TIMGroupInfo copy() {
        V2TIMGroupInfo c = new V2TIMGroupInfo(groupID, groupName, groupType, owner);
        c.faceUrl = faceUrl;
        c.members.addAll(members);
        return c;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getOwner() {
        return owner;
    }

    public int getMemberCount() {
        return members.size();
    }
}
