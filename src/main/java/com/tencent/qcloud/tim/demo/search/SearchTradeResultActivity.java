/*
 * Lists one conversation's transfer messages as a paged search and opens the chat at a result when
 * it is tapped. init builds the views, reads the conversation ID from the intent and creates the
 * adapter before the listeners and the presenter are set up, because both need it. The presenter
 * must exist before the first search runs. Each search requests one page of custom messages
 * matching the transfer keyword. The list's load-more handler advances pageIndex and searches
 * again until the total count held by the adapter shows that the last page is loaded.
 */
package com.tencent.qcloud.tim.demo.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.classicui.util.ClassicSearchUtils;
import com.tencent.qcloud.tuikit.tuisearch.classicui.widget.PageRecycleView;
import com.tencent.qcloud.tuikit.tuisearch.presenter.SearchMoreMsgPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTradeResultActivity extends BaseLightActivity implements View.OnClickListener {

    /**
     * One page size serves both the request and the page-count arithmetic in isListEnd, so the two
     * always agree.
     */
    private static final int CONVERSATION_MESSAGE_PAGE_SIZE = 20;
    private TitleBarLayout mTitleBar;
    private TextView mEmptyTv;
    private PageRecycleView mConversationRc;
    private SearchMsgAdapter mConversationRcSearchAdapter;
    private SearchMoreMsgPresenter presenter;
    private String mConversationId;
    private int mElemType;
    /**
     * Zero-based index of the most recently requested page; loadMore increments it before each
     * further request.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_trade_result_activity);
        init();
    }

    private void init() {
        initView();
        // The conversation ID scopes every search and is parsed again when the conversation itself
        // is clicked.
        mConversationId = getIntent().getStringExtra("conversation_id");
        mElemType = getIntent().getIntExtra("elem_type", V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        // The adapter is created only once, so a repeated init would keep the existing one.
        if (mConversationRcSearchAdapter == null) {
            mConversationRcSearchAdapter = new SearchMsgAdapter(this);
            mConversationRc.setAdapter(mConversationRcSearchAdapter);
        }
        // Listeners are attached before the first search, so taps and load-more work as soon as
        // the first results appear.
        setListener();
        initPresenter();
        initData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.result_titlebar);
        mEmptyTv = findViewById(R.id.result_empty_data_tv);
        mConversationRc = findViewById(R.id.result_conversation_rc);
        mConversationRc.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list scrolls itself instead of passing its scroll to a
        // parent.
        mConversationRc.setNestedScrollingEnabled(false);

        mTitleBar.setTitle(getResources().getString(R.string.search_history), ITitleBarLayout.Position.MIDDLE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.getRightGroup().setVisibility(View.GONE);
    }


    private void initPresenter() {
        presenter = new SearchMoreMsgPresenter();
        presenter.setAdapter(mConversationRcSearchAdapter);
    }

    private void setListener() {
        mConversationRcSearchAdapter.setOnItemClickListener(new SearchMsgAdapter.onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                List<SearchDataBean> data = mConversationRcSearchAdapter.getDataSource();
                // The same bounds checks as in the adapter: a stale or out-of-range position does
                // nothing.
                if (data == null || data.size() <= 0 || position < 0 || position >= data.size()) {
                    return;
                }
                SearchDataBean searchDataBean = data.get(position);
                // The presenter turns the result into chat info, and the chat is opened at that
                // result.
                ClassicSearchUtils.startChatActivity(presenter.generateChatInfo(searchDataBean));
            }
        });

        mConversationRcSearchAdapter.setOnConversationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatInfo chatInfo = new ChatInfo();
                // An ID starting with "group_" marks a group chat. The ID keeps what follows the
                // first underscore, so "group_abc" becomes "abc" and "x_42" becomes "42". An ID
                // without an underscore is kept whole, since indexOf gives -1.
                chatInfo.setGroup(mConversationId.startsWith("group_"));
                chatInfo.setId(mConversationId.substring(mConversationId.indexOf('_') + 1));
                ClassicSearchUtils.startChatActivity(chatInfo);
            }
        });

        mConversationRc.setLoadMoreMessageHandler(new PageRecycleView.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                // The index is raised before the search, so that search fetches the next page.
                pageIndex++;
                searchMessages();
            }

            @Override
            public boolean isListEnd(int position) {
                // No reported hits counts as the end, which also blocks loading more before any
                // count has arrived. The position argument is not used.
                if (mConversationRcSearchAdapter.getTotalCount() == 0) {
                    return true;
                }

                int totalCount = mConversationRcSearchAdapter.getTotalCount();
                int pageCount = 0;
                // This is the ceiling of the total divided by the page size. For example, a total of
                // 25 gives 2 pages and a total of 20 gives 1; pageIndex is the last page loaded.
                pageCount = (totalCount % CONVERSATION_MESSAGE_PAGE_SIZE == 0) ? (totalCount / CONVERSATION_MESSAGE_PAGE_SIZE) : (totalCount/CONVERSATION_MESSAGE_PAGE_SIZE + 1);
                // For example, with a total of 45 there are 3 pages. After pageIndex 1 more can be
                // loaded; after pageIndex 2, 2 + 1 >= 3 ends the list.
                return pageIndex + 1 >= pageCount;
            }

        });
    }

    private void initData() {
        searchMessages();
    }


    private void searchMessages() {
        V2TIMMessageSearchParam param = new V2TIMMessageSearchParam();
        param.setConversationID(mConversationId);
        param.setPageSize(CONVERSATION_MESSAGE_PAGE_SIZE);
        param.setPageIndex(pageIndex);
        // The search is limited to transfers: custom messages whose data holds their business ID.
        List<Integer> messageTypes = new ArrayList<>();
        messageTypes.add(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        param.setMessageTypeList(messageTypes);
        // The transfer business ID is the only keyword, so only messages containing it are
        // matched.
        param.setKeywordList(Collections.singletonList("user_transfer"));

        presenter.searchMessages(param, new IUIKitCallback<List<SearchDataBean>>() {
            @Override
            public void onSuccess(List<SearchDataBean> data) {
                // A non-empty list goes to the adapter as given. The presenter hands back the whole
                // list so far, so only a search without any hit shows the empty-state text.
                if (data.size() > 0) {
                    mConversationRcSearchAdapter.onDataSourceChanged(data);
                    mConversationRc.setVisibility(View.VISIBLE);
                    mEmptyTv.setVisibility(View.GONE);
                } else {
                    mConversationRc.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // The error text is shown only when there is some. The list is hidden and the
                // empty-state text is shown either way.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.toastLongMessage(errMsg);
                }
                mConversationRc.setVisibility(View.GONE);
                mEmptyTv.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == mTitleBar) {
            finish();
        }
    }
}
