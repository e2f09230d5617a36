/*
 * A serializable record of a group, set once through the constructor. It has no setters, and any
 * field may be null.
 */
package com.tencent.qcloud.tuikit.tuigroup.bean;

import java.io.Serializable;

/**
 * A group: id, name, type, avatar and owner.
 */
public class GroupInfo implements Serializable {
    private String id;
    private String groupName;
    /**
     * The type string is stored as given, with no check against any set of types.
     */
    private String groupType;
    private String faceUrl;
    /**
     * The owner value is stored as given and only read back through getOwner.
     */
    private String owner;

    public GroupInfo(String id, String groupName, String groupType, String faceUrl, String owner) {
        this.id = id;
        this.groupName = groupName;
        this.groupType = groupType;
        this.faceUrl = faceUrl;
        this.owner = owner;
    }

    public String getId() {
        return id;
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
}
