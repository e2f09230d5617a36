/*
 * Shows gifts as a single-choice list and reuses row views through a ViewHolder kept in each
 * view's tag. Tapping a row stores its position as the selection and redraws every row, so only
 * that row gets the selected background. Callers read the choice through getSelectIndex.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;

import java.util.List;

public class GiftListAdapter extends BaseListItemAdapter<GiftItem> {
    /**
     * Starts at 0, so the first gift counts as chosen before any tap. The value is not checked
     * against the list size.
     */
    private int selectIndex = 0;

    public GiftListAdapter(Context context, List<GiftItem> itemList) {
        super(context, itemList);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.dialog_gift_item, null);
            holder.picIv = view.findViewById(R.id.item_pic_iv);
            holder.nameTv = view.findViewById(R.id.item_name_tv);
            holder.priceTv = view.findViewById(R.id.item_price_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)convertView.getTag();
        }

        GiftItem giftItem = items.get(position);
        holder.picIv.setImageResource(giftItem.resId);
        holder.nameTv.setText(giftItem.name);
        // Concatenating with "" turns the int into text. This matters because setText(int) would
        // treat the number as a string resource id.
        holder.priceTv.setText(giftItem.price + "");

        if (selectIndex == position) {
            view.setBackgroundResource(R.drawable.gift_item_bg_select_shape);
        } else {
            // Clearing the background is needed because a recycled view may still carry the
            // selected shape from the position it showed before.
            view.setBackgroundResource(0);
        }

        // The listener is set again on every bind so that it captures this row's position, not the
        // one the recycled view last showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = position;
                notifyDataSetChanged();
            }
        });

        return view;
    }


    public class ViewHolder {
        public ImageView picIv;
        public TextView nameTv;
        public TextView priceTv;
    }
}
