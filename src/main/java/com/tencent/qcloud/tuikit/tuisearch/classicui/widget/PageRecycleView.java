/*
 * Lets a list ask for its next page once scrolling stops at the bottom. When the scroll state goes
 * idle and nothing is left below, it passes the last visible row to the handler set through
 * setLoadMoreMessageHandler and calls loadMore only if isListEnd says the end has not been
 * reached. Until a handler is set, scrolling never triggers anything.
 */
package com.tencent.qcloud.tuikit.tuisearch.classicui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks for the next page when the user stops scrolling at its bottom.
 */
public class PageRecycleView extends RecyclerView {
    private OnLoadMoreHandler loadMoreHandler;

    public PageRecycleView(Context context) {
        super(context);
    }

    public PageRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // canScrollVertically(1) stays true while content remains below, so only a settled list at
        // its bottom gets past this check; a drag or fling still in motion is ignored.
        if (state != SCROLL_STATE_IDLE || loadMoreHandler == null || canScrollVertically(1)) {
            return;
        }
        // Only a LinearLayoutManager can report its last visible row; with any other layout
        // manager, or none, the handler gets NO_POSITION (-1) and must decide from that.
        int lastVisiblePosition = getLayoutManager() instanceof LinearLayoutManager
                ? ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() : NO_POSITION;
        if (!loadMoreHandler.isListEnd(lastVisiblePosition)) {
            loadMoreHandler.loadMore();
        }
    }

    public interface OnLoadMoreHandler {
        void loadMore();

        boolean isListEnd(int lastVisiblePosition);
    }
}
