/*
 * Binds a list of message beans to a RecyclerView, drawing each bean with the holder class that
 * TUIChatService maps to the bean's class. getItemViewType records each new holder class in
 * holderClasses, and onCreateViewHolder later uses that type as an index to build the holder by
 * reflection. A view type is therefore only valid after getItemViewType has produced it.
 * onBindViewHolder lays out the bean and attaches the long-click listener.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's message list. Each bean is drawn by the holder that TUIChatService registers for its
 * class; the view type is the index of that holder class.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageContentHolder> {
    private final Fragment fragment;
    /**
     * Grows in first-seen order and is never cleared, so a holder class keeps the same view type
     * for the adapter's life. For example, a text, image, text sequence gets types 0, 1, 0.
     */
    private final List<Class<? extends MessageContentHolder>> holderClasses = new ArrayList<>();
    private List<TUIMessageBean> dataSource = new ArrayList<>();
    private OnItemLongClickListener onItemLongClickListener;

    public MessageAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setDataSource(List<TUIMessageBean> dataSource) {
        // The given list is kept, not copied, so later changes to it show only after another
        // notify call.
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public List<TUIMessageBean> getDataSource() {
        return dataSource;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MessageContentHolder> holderClass =
                TUIChatService.getInstance().getMessageHolderClass(dataSource.get(position).getClass());
        int index = holderClasses.indexOf(holderClass);
        if (index < 0) {
            holderClasses.add(holderClass);
            index = holderClasses.size() - 1;
        }
        return index;
    }

    @NonNull
    @Override
    public MessageContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Each holder class must have a public constructor that takes a single View, and
            // MessageContentHolder inflates that item view itself. A missing constructor or a
            // failed instantiation becomes an IllegalStateException.
            MessageContentHolder holder = holderClasses.get(viewType).getConstructor(android.view.View.class)
                    .newInstance(MessageContentHolder.inflateItemView(parent));
            // Each holder gets the owning fragment before it is bound.
            holder.fragment = fragment;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageContentHolder holder, int position) {
        final TUIMessageBean bean = dataSource.get(position);
        holder.layoutViews(bean, position);
        // The listener is set again on every bind so that it captures the bean now at this
        // position. With no listener set, the long click returns false and is not consumed.
        holder.itemView.setOnLongClickListener(v -> onItemLongClickListener != null && onItemLongClickListener.onLongClick(bean));
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(TUIMessageBean bean);
    }
}
