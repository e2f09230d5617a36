/*
 * Renders BankInfo items as rows that show only the bank name, reusing recycled row views through
 * a ViewHolder kept in each view's tag.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;

import java.util.List;

public class BankListAdapter extends BaseListItemAdapter<BankInfo> {
    private int mItemSize;

    public BankListAdapter(Context context, List<BankInfo> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView;
        // A new row is inflated without a parent, and its name view is cached in the tag. A
        // recycled row already carries its holder, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = inflater.inflate(R.layout.bank_list_item, null);
            holder.nameView = itemView.findViewById(R.id.bank_name_tv);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }
        BankInfo info = items.get(position);
        holder.nameView.setText(info.bankName);
        return itemView;
    }

    class ViewHolder {
        public TextView nameView;
    }
}
