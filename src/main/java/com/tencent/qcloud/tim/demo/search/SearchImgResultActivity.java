/*
 * Screen that lists one conversation's image or video messages as a paged thumbnail grid. Intent
 * extras supply the conversation ID, the message type to search and the chat name. init builds the
 * views, adapter, listeners and presenter in that order, then requests page 0. Scrolling to the
 * end calls loadMore, which advances pageIndex and searches again until isListEnd decides every
 * page is loaded. Tapping a thumbnail opens the chat built from that result.
 */
package com.tencent.qcloud.tim.demo.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.CommonItemDecoration;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.classicui.util.ClassicSearchUtils;
import com.tencent.qcloud.tuikit.tuisearch.classicui.widget.PageRecycleView;
import com.tencent.qcloud.tuikit.tuisearch.presenter.SearchMoreMsgPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchImgResultActivity extends BaseLightActivity implements View.OnClickListener {
    /**
     * Zero-based index of the most recently requested page; it only ever increases.
     */
    private int pageIndex = 0;
    /**
     * Used both as the request page size and for counting pages in isListEnd, so the two stay in
     * step.
     */
    private static final int CONVERSATION_MESSAGE_PAGE_SIZE = 40;
    private TitleBarLayout mTitleBar;
    private SearchImgMsgAdapter mConversationRcSearchAdapter;
    private TextView mEmptyTv;
    private String mConversationId;
    private PageRecycleView mConversationRc;
    private SearchMoreMsgPresenter presenter;
    private int mElemType;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_img_result_activity);
        init();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void init() {
        initView();
        mConversationId = getIntent().getStringExtra("conversation_id");
        // Falls back to image when the extra is absent; any value other than video is searched as
        // image.
        mElemType = getIntent().getIntExtra("elem_type", V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        mName = getIntent().getStringExtra("name");
        if (mConversationRcSearchAdapter == null){
            mConversationRcSearchAdapter = new SearchImgMsgAdapter(this);
            mConversationRc.setAdapter(mConversationRcSearchAdapter);
        }
        // setListener and initPresenter both use the adapter, so it has to be created before them.
        setListener();
        initPresenter();
        initData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.result_titlebar);
        mEmptyTv = findViewById(R.id.result_empty_data_tv);
        mConversationRc = findViewById(R.id.result_conversation_rc);
        // The 1dp gap and 4 columns match the gap and column count the adapter uses to size its
        // thumbnails.
        mConversationRc.addItemDecoration(new CommonItemDecoration(ScreenUtil.dip2px(1), 4));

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
        // getTotalCount, read in isListEnd, only changes through the adapter's
        // onTotalCountChanged.
        presenter.setAdapter(mConversationRcSearchAdapter);
    }

    private void setListener() {
        mConversationRcSearchAdapter.setOnItemClickListener(new SearchImgMsgAdapter.onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                List<SearchDataBean> list = mConversationRcSearchAdapter.getDataSource();
                // Rejects taps whose position no longer fits the current data, since the list can
                // be replaced between bind and tap.
                if (list == null || position < 0 || position >= list.size()) {
                    return;
                }
                SearchDataBean dataBean = list.get(position);
                ChatInfo chatInfo = presenter.generateChatInfo(dataBean);
                // The chat title comes from the "name" extra rather than from the search result.
                chatInfo.setChatName(mName);
                ClassicSearchUtils.startChatActivity(chatInfo);
            }
        });
        mConversationRcSearchAdapter.setOnConversationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatInfo chatInfo = new ChatInfo();
                ClassicSearchUtils.startChatActivity(chatInfo);
            }
        });
        mConversationRc.setLoadMoreMessageHandler(new PageRecycleView.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                // The page index is advanced before the request, so the search asks for the next
                // page.
                pageIndex++;
                searchMessages();
            }

            @Override
            public boolean isListEnd(int lastVisibleItemPosition) {
                // A total of zero counts as the end, so nothing more loads before a count arrives
                // or when nothing matched.
                if (mConversationRcSearchAdapter.getTotalCount() == 0) {
                    return true;
                }
                int totalCount = mConversationRcSearchAdapter.getTotalCount();
                int pageCount;
                // Pages are counted in forties here. Worked example: 45 results give 1 + 1 = 2
                // pages, and 80 give exactly 2. pageIndex is the last page loaded, counted from 0.
                if (totalCount % CONVERSATION_MESSAGE_PAGE_SIZE == 0) {
                    pageCount = totalCount / CONVERSATION_MESSAGE_PAGE_SIZE;
                } else {
                    pageCount = totalCount / CONVERSATION_MESSAGE_PAGE_SIZE + 1;
                }
                // With 45 results (2 pages), after the first page pageIndex is 0 and 1 >= 2 is
                // false, so one more page loads. After it, pageIndex is 1 and 2 >= 2 stops paging.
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
        List<Integer> typeList = new ArrayList<>();
        // Only one message type is searched at a time: video, or image for anything else.
        if (mElemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) typeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        else typeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        param.setMessageTypeList(typeList);
        presenter.searchMessages(param, new IUIKitCallback<List<SearchDataBean>>() {
            @Override
            public void onSuccess(List<SearchDataBean> data) {
                // An empty result hides the grid and shows the empty-state text instead.
                if (data.size() > 0) {
                    // Each non-empty result is the whole list so far and replaces the adapter's.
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
                // Any error message is toasted, and the screen switches to the empty state.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.toastLongMessage(errMsg);
                }
                mConversationRc.setVisibility(View.GONE);
                mEmptyTv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * An empty keyword clears highlighting by passing null; any other keyword is highlighted in
     * the text rows.
     */
    private void doChangeColor(String keyword) {
        if (keyword.equals("")) {
            mConversationRcSearchAdapter.setText(null);
        } else {
            mConversationRcSearchAdapter.setText(keyword);
        }
    }

    @Override
    public void onClick(View v) {
        // Reacts only when the clicked view is the title bar itself.
        if (v == mTitleBar) {
            finish();
        }
    }
}
