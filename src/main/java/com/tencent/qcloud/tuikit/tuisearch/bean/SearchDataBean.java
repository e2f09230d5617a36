/*
 * Builds one search result from an SDK message plus the caller's conversation ID, subtitle and
 * business ID. The constructor derives the title, icon and group flag, while time and type are
 * read from the wrapped message each time they are asked for. The class has no setters.
 */
package com.tencent.qcloud.tuikit.tuisearch.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * One search hit: the message, its sender as title and its text as subtitle.
 */
public class SearchDataBean {
    private String title;
    private String subTitle;
    private String subTitleLabel;
    private String iconPath;
    private boolean isGroup;
    /**
     * Never assigned in this class, so getGroupType returns null.
     */
    private String groupType;
    private String conversationId;
    private String businessID;
    private V2TIMMessage locateTimMessage;

    public SearchDataBean(V2TIMMessage message, String conversationId, String subTitle, String businessID) {
        this.locateTimMessage = message;
        this.conversationId = conversationId;
        this.subTitle = subTitle;
        this.businessID = businessID;
        // The title falls back from the nickname to the sender ID; a null or empty nickname gives
        // the sender.
        this.title = message.getNickName() == null || message.getNickName().isEmpty() ? message.getSender() : message.getNickName();
        this.iconPath = message.getFaceUrl();
        // Any non-null group ID, even an empty one, marks the hit as a group hit.
        this.isGroup = message.getGroupID() != null;
        // Always empty, because nothing in this class sets it.
        this.subTitleLabel = "";
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubTitleLabel() {
        return subTitleLabel;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getConversationId() {
        return conversationId;
    }

    /**
     * Send time in seconds.
     */
    public long getMessageTime() {
        return locateTimMessage.getTimestamp();
    }

    public int getType() {
        // The element type code, taken straight from the SDK message.
        return locateTimMessage.getElemType();
    }

    public String getBusinessID() {
        return businessID;
    }

    public V2TIMMessage getLocateTimMessage() {
        return locateTimMessage;
    }
}
