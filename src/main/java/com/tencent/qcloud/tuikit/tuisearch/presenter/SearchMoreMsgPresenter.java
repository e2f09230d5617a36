/*
 * Runs paged local message searches through the IM SDK's message manager and builds the ChatInfo
 * that opens a chat at a chosen hit. searchMessage fills a V2TIMMessageSearchParam with the
 * keywords, conversation, page index and a fixed page size, then passes it to searchMessages. On
 * success, searchMessages clears the shared hit list for page 0, appends this page's messages and
 * hands one copy to both the adapter and the callback. The adapter must be set before results
 * arrive, because a null adapter is skipped.
 */
package com.tencent.qcloud.tuikit.tuisearch.presenter;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.interfaces.ISearchMoreMsgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the local message search of one conversation page by page. The hits of page 0 start the
 * result list and later pages are added to it; the adapter and the callback both get the whole
 * list, and the adapter gets the total number of hits.
 */
public class SearchMoreMsgPresenter {
    private static final String TAG = SearchMoreMsgPresenter.class.getSimpleName();
    /**
     * Every search made through searchMessage uses this size; a caller who builds its own param
     * for searchMessages can choose another.
     */
    private static final int PAGE_SIZE = 20;

    private ISearchMoreMsgAdapter adapter;
    /**
     * Outlives single calls: each page's hits are appended here and only a page-0 result clears
     * it, so a page requested twice is appended twice.
     */
    private final List<SearchDataBean> dataList = new ArrayList<>();

    public void setAdapter(ISearchMoreMsgAdapter adapter) {
        this.adapter = adapter;
    }

    public void searchMessage(List<String> keywords, String conversationId, int pageIndex, IUIKitCallback<List<SearchDataBean>> callback) {
        V2TIMMessageSearchParam param = new V2TIMMessageSearchParam();
        param.setKeywordList(keywords);
        param.setConversationID(conversationId);
        param.setPageIndex(pageIndex);
        param.setPageSize(PAGE_SIZE);
        searchMessages(param, callback);
    }

    public void searchMessages(final V2TIMMessageSearchParam param, final IUIKitCallback<List<SearchDataBean>> callback) {
        V2TIMManager.getMessageManager().searchLocalMessages(param, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult result) {
                // Page 0 starts a new search, so hits from an earlier keyword or conversation are
                // dropped first. For example, pages 0, 1 and 2 returning 20 messages each leave
                // 20, 40, then 60 rows, and a new page 0 brings it back to 20.
                if (param.getPageIndex() == 0) {
                    dataList.clear();
                }
                for (V2TIMMessageSearchResultItem item : result.getMessageSearchResultItems()) {
                    for (V2TIMMessage message : item.getMessageList()) {
                        // Each message becomes the chat module's message bean only to obtain its
                        // display string; the business ID is stored alongside it in the
                        // SearchDataBean.
                        String display = TUIChatService.getInstance().createMessageBean(message).onGetDisplayString();
                        dataList.add(new SearchDataBean(message, item.getConversationID(), display,
                                TUIChatService.getBusinessID(message)));
                    }
                }
                // The adapter and the callback share one snapshot, so pages appended to dataList
                // later do not change a list that has already been handed out.
                List<SearchDataBean> list = new ArrayList<>(dataList);
                if (adapter != null) {
                    // This is the SDK's total hit count, not the size of dataList, which holds
                    // only the pages fetched so far.
                    adapter.onTotalCountChanged(result.getTotalCount());
                    adapter.onDataSourceChanged(list);
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(int code, String desc) {
                // A failure leaves dataList and the adapter as they were; only the callback hears
                // about it, with TAG as its module name.
                if (callback != null) {
                    callback.onError(TAG, code, desc);
                }
            }
        });
    }

    public ChatInfo generateChatInfo(SearchDataBean searchDataBean) {
        ChatInfo chatInfo = new ChatInfo();
        V2TIMMessage message = searchDataBean.getLocateTimMessage();
        // A non-null group ID marks a group message; otherwise the chat is one-to-one and is
        // identified by the message's user ID.
        chatInfo.setGroup(message.getGroupID() != null);
        chatInfo.setId(message.getGroupID() != null ? message.getGroupID() : message.getUserID());
        // The sender's name names the chat only when the sender is the other side of a one-to-one chat.
        chatInfo.setChatName(message.getGroupID() == null && !message.isSelf() ? searchDataBean.getTitle() : null);
        chatInfo.setLocateMessage(message);
        return chatInfo;
    }
}
