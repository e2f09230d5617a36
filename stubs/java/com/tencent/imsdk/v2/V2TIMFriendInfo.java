// Stand-in for the IM SDK (the real one can't be had here): one friend of the login user.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    private final String userID;
    private final String friendRemark;
    private final V2TIMUserFullInfo userProfile;

    V2TIMFriendInfo(String userID, String friendRemark, V2TIMUserFullInfo userProfile) {
        this.userID = userID;
        this.friendRemark = friendRemark;
        this.userProfile = userProfile;
    }

    public String getUserID() {
        return userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }
}
