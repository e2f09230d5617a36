/*
 * A plain serializable holder for a contact, handed between screens as an Intent extra. Its
 * setters do no checking, and any field may be null.
 */
package com.tencent.qcloud.tuikit.tuicontact.bean;

import java.io.Serializable;

/**
 * A contact as the profile screen shows it.
 */
public class ContactItemBean implements Serializable {
    /**
     * The user ID, which is shown on the profile, used as the target of add-friend and chat, and
     * used as the last-resort display name.
     */
    private String id;
    private String nickName;
    private String avatarUrl;
    private String signature;
    /**
     * The current user's own label for the contact; the profile screen prefers it over nickName
     * when showing a name.
     */
    private String remark;
    /**
     * Decides whether the profile screen offers the add button, and is set to true there after a
     * successful add.
     */
    private boolean isFriend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }
}
