// Stand-in for the IM SDK (the real one can't be had here): the filter and page of a local message search.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchParam {
    private String conversationID;
    private List<String> keywordList;
    private List<Integer> messageTypeList;
    private int pageIndex;
    private int pageSize;
    private long searchTimePosition;
    private long searchTimePeriod;

    public V2TIMMessageSearchParam() {
    }

    /** "c2c_" + userID or "group_" + groupID; null searches all conversations. */
    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getConversationID() {
        return conversationID;
    }

    /** Every keyword must occur (case-insensitive); null or empty = no keyword filter. */
    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    /** V2TIM_ELEM_TYPE_* values; null or empty = all types. */
    public void setMessageTypeList(List<Integer> messageTypeList) {
        this.messageTypeList = messageTypeList;
    }

    public List<Integer> getMessageTypeList() {
        return messageTypeList;
    }

    /** 0-based page; used when a conversation is set. */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Newest time searched, in seconds; 0 = now. */
    public void setSearchTimePosition(long searchTimePosition) {
        this.searchTimePosition = searchTimePosition;
    }

    public long getSearchTimePosition() {
        return searchTimePosition;
    }

    /** Seconds searched back from the position; 0 = no limit. */
    public void setSearchTimePeriod(long searchTimePeriod) {
        this.searchTimePeriod = searchTimePeriod;
    }

    public long getSearchTimePeriod() {
        return searchTimePeriod;
    }
}
