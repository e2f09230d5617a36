/*
 * Searches one conversation's messages by keyword and also offers shortcuts into the image, video,
 * file and trade result screens. init derives the conversation id from the intent's user or group
 * id, creates the adapter and presenter, and wires the listeners. No search runs until the text
 * changes. Every edit resets pageIndex to 0, searches the trimmed text across five message types,
 * and hands the same text to the adapter for highlighting. Scrolling requests further pages for
 * the stored mKeyWords, and isListEnd uses the adapter's total count. Three views share the
 * screen: the result list, the empty-result text and the shortcut row. Each callback leaves
 * exactly one of them visible.
 */
package com.tencent.qcloud.tim.demo.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.TUICore;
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
import com.tencent.qcloud.tuikit.tuisearch.util.TUISearchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索聊天消息界面
 */
public class SearchHistoryActivity extends BaseLightActivity implements View.OnClickListener {

    /**
     * Both the request page size and the divisor in isListEnd use this value, so changing it
     * affects both.
     */
    private static final int CONVERSATION_MESSAGE_PAGE_SIZE = 20;

    private TitleBarLayout        mTitleBar;
    private EditText              mEdtSearch;
    private TextView              mPicTv;
    private TextView              mVideoTv;
    private TextView              mFileTv;
    private TextView              mTradeTv;
    private PageRecycleView       mConversationRc;
    private TextView              mEmptyTv;
    private ImageView             mImgvDelete;
    private TextView              mCancelView;
    private LinearLayout          mFastSearchView;
    private SearchMsgAdapter      mConversationRcSearchAdapter;
    private String                mConversationId;
    private String                mName;
    /**
     * Trimmed text of the last edit. loadMore searches with this rather than re-reading the
     * EditText.
     */
    private String                mKeyWords;
    private boolean               mIsGroup;
    /**
     * Zero-based index of the last page requested. Each text change resets it to 0 and loadMore
     * pre-increments it.
     */
    private int                   pageIndex = 0;
    private SearchMoreMsgPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_history_activity);
        init();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void init() {
        initView();
        mIsGroup = getIntent().getBooleanExtra("is_group", false);
        String id = getIntent().getStringExtra("id");
        // The resulting id is used both for searching here and as the "conversation_id" extra
        // passed to the result screens in onClick.
        mConversationId = TUISearchUtils.getConversationIdByUserId(id, mIsGroup);
        mName = getIntent().getStringExtra("name");
        // Created before setListener and initPresenter, which both use it.
        if (mConversationRcSearchAdapter == null) {
            mConversationRcSearchAdapter = new SearchMsgAdapter(SearchHistoryActivity.this);
            mConversationRc.setAdapter(mConversationRcSearchAdapter);
        }
        setListener();
        initPresenter();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.history_titlebar);
        mEdtSearch = findViewById(R.id.edt_search);
        mImgvDelete = findViewById(R.id.imgv_delete);
        mCancelView = findViewById(R.id.cancel_button);
        mFastSearchView = findViewById(R.id.history_fast_search_ll);
        mPicTv = findViewById(R.id.history_pic_tv);
        mVideoTv = findViewById(R.id.history_video_tv);
        mFileTv = findViewById(R.id.history_file_tv);
        mTradeTv = findViewById(R.id.history_trade_tv);
        mEmptyTv = findViewById(R.id.history_empty_data_tv);
        mConversationRc = findViewById(R.id.history_conversation_rc);
        mConversationRc.setLayoutManager(new LinearLayoutManager(this));
        mConversationRc.setNestedScrollingEnabled(false);
        mPicTv.setOnClickListener(this);
        mVideoTv.setOnClickListener(this);
        mFileTv.setOnClickListener(this);
        mTradeTv.setOnClickListener(this);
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
        // The presenter shares the adapter the RecyclerView shows. The callbacks below only switch
        // visibility, so the rows themselves come through this shared adapter.
        presenter.setAdapter(mConversationRcSearchAdapter);
    }

    private void setListener() {
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Delete-icon visibility follows the raw length, so text of only spaces still
                // shows the icon. The search below sees the trimmed text, which is empty, and
                // shows the shortcut row instead.
                if (s.length() == 0) {
                    mImgvDelete.setVisibility(View.GONE);
                } else {
                    mImgvDelete.setVisibility(View.VISIBLE);
                }
                mKeyWords = s.toString().trim();
                // A new keyword restarts paging at the first page. Otherwise the next request
                // would continue from the previous keyword's page index.
                pageIndex = 0;
                mConversationRc.setNestedScrollingEnabled(true);
                initData(s.toString().trim());
                // Sent after the search request so that rows drawn from now on highlight the new
                // keyword.
                doChangeColor(s.toString().trim());
            }
        });
        mConversationRcSearchAdapter.setOnItemClickListener(new SearchMsgAdapter.onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                List<SearchDataBean> searchDataBeans = mConversationRcSearchAdapter.getDataSource();
                if (null == searchDataBeans) {
                    return;
                }
                // Opens nothing when the adapter has no list or the position lies outside
                // 0..size-1.
                if (position < 0 || position >= searchDataBeans.size()) {
                    return;
                }
                SearchDataBean searchDataBean = searchDataBeans.get(position);
                ChatInfo info = presenter.generateChatInfo(searchDataBean);
                // The chat name comes from the intent extra "name" and overrides whatever the
                // presenter filled in.
                info.setChatName(mName);
                ClassicSearchUtils.startChatActivity(info);
            }
        });
        mConversationRcSearchAdapter.setOnConversationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ChatInfo passed here carries no id or group flag.
                ClassicSearchUtils.startChatActivity(new ChatInfo());
            }
        });
        mConversationRc.setLoadMoreMessageHandler(new PageRecycleView.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                // A one-element keyword list built from the stored trimmed text, the same shape
                // initData builds.
                List<String> keyWords = new ArrayList<String>() {
                    {
                        add(mKeyWords);
                    }
                };
                // The index is pre-incremented inside the argument list. For example, after page
                // 0, the first scroll requests page 1 and leaves pageIndex at 1 for isListEnd.
                presenter.searchMessage(keyWords, mConversationId, ++pageIndex, new IUIKitCallback<List<SearchDataBean>>() {
                    @Override
                    public void onSuccess(List<SearchDataBean> data) {
                        // This callback only switches visibility. The presenter hands back the whole
                        // list so far, so an empty last page keeps the earlier pages on screen.
                        if (data.size() > 0) {
                            mConversationRc.setVisibility(View.VISIBLE);
                            mFastSearchView.setVisibility(View.GONE);
                            mEmptyTv.setVisibility(View.GONE);
                        } else {
                            mConversationRc.setVisibility(View.GONE);
                            mFastSearchView.setVisibility(View.GONE);
                            mEmptyTv.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtil.toastLongMessage(errMsg);
                        }
                        mConversationRc.setVisibility(View.GONE);
                        mFastSearchView.setVisibility(View.GONE);
                        mEmptyTv.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public boolean isListEnd(int position) {

                // No result, or none yet, counts as the end, so scrolling sends no request.
                if (mConversationRcSearchAdapter.getTotalCount() == 0) {
                    return true;
                }
                int totalCount = mConversationRcSearchAdapter.getTotalCount();
                // Rounds the total up to whole pages of 20: 25 gives 2 and 20 gives 1. Loading
                // stops once pageIndex, the last page loaded, is the last of them.
                int listCount = totalCount % CONVERSATION_MESSAGE_PAGE_SIZE == 0 ? totalCount / CONVERSATION_MESSAGE_PAGE_SIZE : totalCount / CONVERSATION_MESSAGE_PAGE_SIZE + 1;
                // For example, with a total of 45 there are 3 pages. Pages 0 and 1 allow more
                // loading, and once pageIndex is 2 the list is at its end.
                if (pageIndex + 1 >= listCount) {
                    return true;
                }
                return false;
            }
        });
        mImgvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which resets
                // pageIndex, clears highlighting and shows the shortcut row. The three visibility
                // calls below set that same state directly.
                mEdtSearch.setText("");
                mConversationRc.setVisibility(View.GONE);
                mEmptyTv.setVisibility(View.GONE);
                mFastSearchView.setVisibility(View.VISIBLE);
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData(final String keyWords) {
        // Empty or null keywords skip the request and bring back the shortcut row with both the
        // list and the empty text hidden.
        if (keyWords == null || TextUtils.isEmpty(keyWords)) {
            mConversationRc.setVisibility(View.GONE);
            mEmptyTv.setVisibility(View.GONE);
            mFastSearchView.setVisibility(View.VISIBLE);
            return;
        }
        List<String> keywords = new ArrayList<String>() {
            {
                add(keyWords);
            }
        };

        searchMessages(keywords, 0);
    }

    /**
     * The request's page index comes from the field this.pageIndex, which afterTextChanged has
     * just set to 0.
     */
    private void searchMessages(List<String> keywords, final int pageIndex) {

        V2TIMMessageSearchParam v2TIMMessageSearchParam = new V2TIMMessageSearchParam();
        v2TIMMessageSearchParam.setConversationID(mConversationId);
        v2TIMMessageSearchParam.setKeywordList(keywords);
        v2TIMMessageSearchParam.setPageSize(CONVERSATION_MESSAGE_PAGE_SIZE);
        v2TIMMessageSearchParam.setPageIndex(this.pageIndex);

        // text, image, video, file and custom messages
        List<Integer> messageTypeList = new ArrayList<Integer>();
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);

        v2TIMMessageSearchParam.setMessageTypeList(messageTypeList);

        presenter.searchMessages(v2TIMMessageSearchParam, new IUIKitCallback<List<SearchDataBean>>() {
            @Override
            public void onSuccess(List<SearchDataBean> data) {
                // A non-empty result shows the list. An empty result shows the empty text. In both
                // cases the shortcut row is hidden.
                if (data.size() > 0) {
                    mConversationRc.setVisibility(View.VISIBLE);
                    mFastSearchView.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.GONE);
                } else {
                    mConversationRc.setVisibility(View.GONE);
                    mFastSearchView.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // A toast appears only when there is error text. The empty view is shown either
                // way.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.toastLongMessage(errMsg);
                }

                mConversationRc.setVisibility(View.GONE);
                mFastSearchView.setVisibility(View.GONE);
                mEmptyTv.setVisibility(View.VISIBLE);
            }
        });
    }

    private void doChangeColor(String keyWords) {
        // Empty text maps to null, which the adapter receives in place of an empty keyword.
        if (keyWords.equals("")) {
            mConversationRcSearchAdapter.setText(null);
        } else {
            mConversationRcSearchAdapter.setText(keyWords);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar) {
            finish();
            return;
        }
        // The image and video shortcuts fall through to the shared SearchImgResultActivity with an
        // elem_type and the chat name. The trade and file shortcuts open their own screens and
        // return before "name" is added, so they get only "conversation_id".
        if (v == mPicTv || v == mVideoTv || v == mFileTv || v == mTradeTv) {
            Bundle bundle = new Bundle();
            bundle.putString("conversation_id", mConversationId);
            if (v == mPicTv) {
                bundle.putInt("elem_type", V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
            } else if (v == mVideoTv) {
                bundle.putInt("elem_type", V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
            } else if (v == mTradeTv) {
                TUICore.startActivity("SearchTradeResultActivity", bundle);
                return;
            } else if (v == mFileTv) {
                TUICore.startActivity("SearchFileResultActivity", bundle);
                return;
            }
            bundle.putString("name", mName);
            TUICore.startActivity("SearchImgResultActivity", bundle);
        }
    }
}
