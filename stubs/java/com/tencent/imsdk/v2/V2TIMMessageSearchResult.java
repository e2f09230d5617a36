// Stand-in for the IM SDK (the real one can't be had here): the result of a local message search.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchResult {
    private final int totalCount;
    private final List<V2TIMMessageSearchResultItem> items;

    V2TIMMessageSearchResult(int totalCount, List<V2TIMMessageSearchResultItem> items) {
        this.totalCount = totalCount;
        this.items = items;
    }

    /** All matches, not only this page's. */
    public int getTotalCount() {
        return totalCount;
    }

    /** One item per conversation with matches. */
    public List<V2TIMMessageSearchResultItem> getMessageSearchResultItems() {
        return items;
    }
}
