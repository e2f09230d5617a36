/*
 * Shows a list screen that loads its rows page by page. Subclasses supply the layout, a header, an
 * adapter and the loading call, and report each page back through onLoadFinish. onCreate sets the
 * content view, then finds the list and the empty text, wires the click and scroll listeners,
 * attaches the header, footer and adapter, and asks for the first page. Stopping at the bottom
 * calls onloadMore, which advances pageNo and loads again. Results are appended or replace the
 * list, and failures or empty pages show a toast or the empty text. pageNo, pageCount, isLoading
 * and isLoadMore carry state between these steps.
 */
package com.tencent.qcloud.tuikit.timcommon.component.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.bean.PagedItemEntity;
import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagedListActivity<E> extends BaseLightActivity {
    protected ListView            listView;
    protected List<E>             dataList;
    private   TextView            emptyView;                        // "暂无数据"的TextView
    /**
     * isLoadMore says whether the next result is appended instead of replacing the list; it is set
     * by onloadMore and cleared by refresh.
     */
    private   boolean             isLoadMore;
    /**
     * Blocks a second page request until onLoadFinish or onLoadFailed clears it.
     */
    private   boolean             isLoading;
    protected int                 pageNo    = 1;
    /**
     * pageCount starts at 0, so until a result sets it, pageNo 1 >= 0 and onloadMore only removes
     * the footer.
     */
    protected int                 pageCount = 0;
    protected int                 pageSize  = 20;
    protected boolean             showEmpty = true;                 // 是否在首次读取数据为空时显示文字
    private   OnListScrollListener mListOnScrollListener;
    /**
     * Adapter position of the last visible row, written by onScroll and read when scrolling stops;
     * it counts header and footer positions too.
     */
    private   int                 lastItem;
    protected View                head;
    private   View                loadMoreView;

    public BasePagedListActivity() {
        dataList = new ArrayList<>();
    }

    protected abstract void setContentView();

    protected abstract View initHeadView();

    protected abstract void loadData(Activity context);

    protected abstract BaseListItemAdapter<E> createAdapter(List<E> list);

    protected abstract void itemClick(ListView listView, View view, int position, long id);

    protected void loadFinish(PagedItemEntity<E> page) {}

    /**
     * 加载结果为空时的文字提示
     */
    public abstract String getEmptyString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, whose findViewById calls look for tv_empty and listview
        // in this layout.
        setContentView();
        onViewCreated();
    }

    private void onViewCreated() {
        // Inflated with no parent; configureList adds it as the list footer, and it is removed
        // once the last page is reached.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.base_paged_item_footer, null);
        emptyView = this.findViewById(R.id.tv_empty);
        listView = this.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断滚动到底部
                if (lastItem >= dataList.size() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // With 20 rows, stopping with positions 15 to 20 visible gives lastItem 20,
                    // which is at least 19, so the next page is asked for.
                    onloadMore();
                }
                onPageScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListOnScrollListener != null) {
                    mListOnScrollListener.onListScroll(firstVisibleItem);
                }
                // For example, firstVisibleItem 15 and visibleItemCount 6 give lastItem 20.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // head must be set before configureList, which adds it only when it is not null.
        head = initHeadView();
        configureList(this, getListView());
        loadData(this);
    }

    protected void onloadMore() {
        if (!isLoading) {
            // With pageCount 3: pageNo 1 goes to 2 and loads, and so does 2 to 3; at pageNo 3 the
            // footer is dropped and nothing loads.
            if (pageNo >= pageCount) {
                isLoading = false;
                listView.removeFooterView(loadMoreView);
            } else {
                getListAdapter().notifyDataSetChanged();// 显示正在加载更多
                isLoadMore = true;
                isLoading = true;
                pageNo++;
                loadData(this);
            }
        }
    }

    protected void onPageScrollStateChanged(AbsListView view, int scrollState) {

    }

    protected void configureList(Context context, ListView listView) {
        if (head != null) {
            listView.addHeaderView(head);
        }
        listView.addFooterView(loadMoreView);
        listView.setAdapter(createAdapter(dataList));
    }

    protected BasePagedListActivity<E> setListAdapter(BaseListItemAdapter<E> adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        return this;
    }

    protected BaseListItemAdapter<E> getListAdapter() {
        if (listView != null && listView.getAdapter() != null) {
            if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                // A header or footer makes ListView wrap the adapter in a HeaderViewListAdapter,
                // so the subclass adapter is unwrapped here.
                return (BaseListItemAdapter<E>) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            } else {
                if (listView.getAdapter() instanceof BaseListItemAdapter) {
                    return (BaseListItemAdapter<E>) listView.getAdapter();
                }
            }
        }
        return null;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 刷新，从第一页重新加载数据
     */
    protected void refresh() {
        isLoadMore = false;
        // Page 1 in replace mode, so the result takes the place of the current rows; isLoading is
        // not reset here.
        pageNo = 1;
        loadData(this);
    }

    /*
     * listview 点击事件处理
     */
    public void onListItemClick(ListView listView, View v, int position, long id) {
        itemClick(listView, v, position, id);
    }

    /*
     * 隐藏加载更多的视图
     */
    public void hideLoadMoreView() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    public void showLoadMoreView() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载数据完成时调用
     */
    protected void onLoadFinish(PagedItemEntity<E> page) {
        loadFinish(page);
        isLoading = false;
        List<E> list = page.getList();
        if (list != null) {// 返回成功
            // The page's currPage and totalPage overwrite the local counters, so the result
            // decides what onloadMore does next.
            pageNo = page.currPage;
            pageCount = page.totalPage;
            if (isLoadMore) {
                dataList.addAll(list);
            } else {
                // The returned list object becomes dataList, so setItems gives the adapter the new
                // list instead of the one passed to createAdapter.
                dataList = list;
            }
            if (getListAdapter() != null) {
                getListAdapter().setItems(dataList);
            }
            if (dataList == null || dataList.size() == 0) {// 返回成功但是没有数据
                onLoadFailed(getEmptyString());
            } else {// 返回成功有数据
                setListShown(true);
            }
            // 加载更多隐藏
            if (pageNo >= pageCount) {
                // Once the last page is in, the footer goes away and further scrolls to the bottom
                // load nothing.
                listView.removeFooterView(loadMoreView);
            }
        } else {// 返回失败
            if (isLoadMore) {
                // A null list is a failure; this gives back the page added by onloadMore.
                pageNo--;
            }
            onLoadFailed("网络异常");
        }
    }

    protected void onLoadFailed(String msg) {
        // A failed load-more gives its page back, so the next one asks for it again.
        if (isLoading) {
            isLoading = false;
            pageNo--;
        }
        // With showEmpty false, neither the toast nor the empty text is shown.
        if (!showEmpty)
            return;
        // Rows on screen stay and the message is toasted; with no rows the list is hidden for the
        // empty text, and a blank msg keeps the earlier text.
        if (dataList != null && dataList.size() > 0) {
            ToastUtil.toastLongMessage(msg);
        } else {
            if (!TextUtils.isEmpty(msg)) {
                emptyView.setText(msg);
            }
            setListShown(false);
        }
    }

    protected void setListShown(boolean shown) {
        if (shown) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnListScrollListener(OnListScrollListener listScrollListener) {
        mListOnScrollListener = listScrollListener;
    }

    public interface OnListScrollListener {
        void onListScroll(int firstVisiblePosition);
    }
}
