/*
 * Binds billing records to list rows, showing the title, a short timestamp and a signed, coloured
 * amount. Rows are recycled through a ViewHolder kept in each view's tag. The amount's sign and
 * colour depend only on the record's type.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.BillingItemInfo;
import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;
import com.tencent.qcloud.tuikit.timcommon.util.DateTimeUtil;

import java.util.List;

/**
 * 账单页面列表适配器
 */
public class BillingListAdapter extends BaseListItemAdapter<BillingItemInfo> {

    public BillingListAdapter(Context context, List<BillingItemInfo> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A row is inflated and its child views looked up only when no recycled view is offered.
        // After that, the holder in the tag avoids repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.billing_list_item, null);
            viewHolder.titleView = view.findViewById(R.id.item_title_tv);
            viewHolder.timeView = view.findViewById(R.id.item_time_tv);
            viewHolder.amountView = view.findViewById(R.id.item_amount_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        BillingItemInfo info = items.get(position);
        viewHolder.titleView.setText(info.title);
        // The timestamp shows month, day and 24-hour time, with no year.
        viewHolder.timeView.setText(DateTimeUtil.getStringFromDate("MM-dd HH:mm", info.timestamp));
        setAmountView(viewHolder, info);
        return view;
    }

    class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView amountView;
    }

    private void setAmountView(final ViewHolder viewHolder, final BillingItemInfo info) {
        // Type 1 is shown as money going out, with a minus sign in red. Every other type,
        // including unknown ones, gets a plus sign in green. Colour is set in both branches, so a
        // recycled row never keeps the previous row's colour.
        if (info.type == 1) {
            viewHolder.amountView.setText("-" + info.amount);
            viewHolder.amountView.setTextColor(context.getResources().getColor(com.mengyuAhead.YunXinchat.R.color.app_common_red_color));
        } else {
            viewHolder.amountView.setText("+" + info.amount);
            viewHolder.amountView.setTextColor(context.getResources().getColor(com.mengyuAhead.YunXinchat.R.color.app_common_green_color));
        }
    }
}
