package com.tencent.qcloud.tuikit.timcommon.component.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over a list the caller owns: the list is kept by reference, so refilling it and
 * calling notifyDataSetChanged shows the new rows. Subclasses write getView.
 */
public abstract class BaseListItemAdapter<E> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<E> items;

    public BaseListItemAdapter(Context context, List<E> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /** Replaces the list (kept by reference) and refreshes the view. */
    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
