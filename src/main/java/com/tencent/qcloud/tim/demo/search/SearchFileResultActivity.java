/*
 * Shows one conversation's file messages as a paged list that grows as the user scrolls. onCreate
 * sets the layout and calls init. init reads the conversation id from the intent, creates the
 * adapter, wires the listeners, then creates a presenter bound to the same adapter and requests
 * page 0. The adapter must exist before setListener and initPresenter run, because both use it at
 * once. The list view asks for more pages through loadMore, which advances the shared pageIndex
 * that searchMessages sends. isListEnd compares pageIndex with the adapter's total count to stop
 * further requests.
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
import java.util.List;

/**
 * 搜索文件结果界面
 */
public class SearchFileResultActivity extends BaseLightActivity implements View.OnClickListener {

    /**
     * Used both as the request page size and as the divisor in isListEnd. Both must use the same
     * value, or the end check would count pages of a different size than the ones fetched.
     */
    private static final int CONVERSATION_MESSAGE_PAGE_SIZE = 20;

    private TitleBarLayout        mTitleBar;
    private PageRecycleView       mConversationRc;
    private TextView              mEmptyTv;
    private SearchMsgAdapter      mConversationRcSearchAdapter;
    private String                mConversationId;
    private int                   mElemType;
    /**
     * Zero-based index of the last page requested. searchMessages sends it, loadMore advances it,
     * and isListEnd compares against it.
     */
    private int                   pageIndex = 0;
    private SearchMoreMsgPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_file_result_activity);
        init();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void init() {
        initView();
        mConversationId = getIntent().getStringExtra("conversation_id");
        // Falls back to the image element type when the extra is absent. The request in
        // searchMessages filters on file messages regardless.
        mElemType = getIntent().getIntExtra("elem_type", V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        // The adapter is built before setListener and initPresenter, which both dereference it.
        if (mConversationRcSearchAdapter == null) {
            mConversationRcSearchAdapter = new SearchMsgAdapter(SearchFileResultActivity.this);
            mConversationRc.setAdapter(mConversationRcSearchAdapter);
        }
        setListener();
        initPresenter();
        initData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.result_titlebar);
        mEmptyTv = findViewById(R.id.result_empty_data_tv);
        mConversationRc = findViewById(R.id.result_conversation_rc);
        mConversationRc.setLayoutManager(new LinearLayoutManager(this));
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
        // The presenter and the RecyclerView share one adapter instance, and the success callback
        // below also pushes data into it.
        presenter.setAdapter(mConversationRcSearchAdapter);
    }

    private void setListener() {
        mConversationRcSearchAdapter.setOnItemClickListener(new SearchMsgAdapter.onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                List<SearchDataBean> searchDataBeans = mConversationRcSearchAdapter.getDataSource();
                // Opens nothing when the adapter has no list or the position lies outside
                // 0..size-1.
                if (null == searchDataBeans) {
                    return;
                }

                if (position < 0 || position >= searchDataBeans.size()) {
                    return;
                }
                SearchDataBean searchDataBean = searchDataBeans.get(position);
                ChatInfo info = presenter.generateChatInfo(searchDataBean);
                ClassicSearchUtils.startChatActivity(info);
            }
        });
        mConversationRcSearchAdapter.setOnConversationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatInfo chatInfo = new ChatInfo();
                // For "group_abc" this sets group to true and the id to "abc". For "c2c_u1" it
                // sets false and "u1". With no underscore, indexOf gives -1 and the whole id is
                // kept.
                chatInfo.setGroup(mConversationId.startsWith("group_"));
                chatInfo.setId(mConversationId.substring(mConversationId.indexOf('_') + 1));
                ClassicSearchUtils.startChatActivity(chatInfo);
            }
        });
        mConversationRc.setLoadMoreMessageHandler(new PageRecycleView.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                // Incremented before the request so the call asks for the next page. The index
                // stays advanced even if that request fails.
                ++pageIndex;
                searchMessages();
            }

            @Override
            public boolean isListEnd(int position) {
                // An empty result, or no result yet, counts as the end, so no further page is
                // requested.
                if (mConversationRcSearchAdapter.getTotalCount() == 0) {
                    return true;
                }
                int totalCount = mConversationRcSearchAdapter.getTotalCount();
                // Rounds the total up to whole pages of 20: 25 gives 2 and 20 gives 1. Loading
                // stops once pageIndex, the last page loaded, is the last of them.
                int listCount = totalCount % CONVERSATION_MESSAGE_PAGE_SIZE == 0 ? totalCount / CONVERSATION_MESSAGE_PAGE_SIZE : totalCount / CONVERSATION_MESSAGE_PAGE_SIZE + 1;
                if (pageIndex + 1 >= listCount) {
                    return true;
                }
                return false;
            }
        });
    }

    private void initData() {
        searchMessages();
    }

    private void searchMessages() {
        // A fresh parameter object is built for each page. It sets no keyword list, only the
        // conversation, page and type filter.
        V2TIMMessageSearchParam v2TIMMessageSearchParam = new V2TIMMessageSearchParam();
        v2TIMMessageSearchParam.setConversationID(mConversationId);
        v2TIMMessageSearchParam.setPageSize(CONVERSATION_MESSAGE_PAGE_SIZE);
        v2TIMMessageSearchParam.setPageIndex(pageIndex);

        // file messages only
        List<Integer> messageTypeList = new ArrayList<Integer>();
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);

        v2TIMMessageSearchParam.setMessageTypeList(messageTypeList);
        presenter.searchMessages(v2TIMMessageSearchParam, new IUIKitCallback<List<SearchDataBean>>() {
            @Override
            public void onSuccess(List<SearchDataBean> data) {
                // Only a non-empty result is handed to the adapter. The presenter hands back the
                // whole list so far, so an empty last page keeps the earlier pages on screen.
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
                // A toast appears only when there is error text. The list is hidden and the empty
                // view shown either way.
                if(!TextUtils.isEmpty(errMsg))     {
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
            return;
        }
    }
}
