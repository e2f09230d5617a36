package com.tencent.qcloud.tuikit.timcommon.component;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps of spacePx between the cells of a grid with spanCount columns, and none at the
 * outer edges. Each cell gives up the same width, (spanCount - 1) * spacePx / spanCount.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public CommonItemDecoration(int spacePx, int spanCount) {
        this.space = spacePx;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.top = position >= spanCount ? space : 0;
    }
}
