/*
 * Fills the area-code picker list. Each AreaCodeEntity becomes one row showing its country name
 * and its code with a "+" prefix. A row view is inflated only when no recycled view is given; the
 * ViewHolder kept in the view's tag then lets reused rows skip the findViewById lookups.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.AreaCodeEntity;
import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;

import java.util.List;

public class SelectAreaListAdapter extends BaseListItemAdapter<AreaCodeEntity> {

    public SelectAreaListAdapter(Context context, List<AreaCodeEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the list attaches the row itself.
            view = inflater.inflate(R.layout.select_area_code_item, null);
            holder.nameView = view.findViewById(R.id.select_area_item_name_tv);
            holder.codeView = view.findViewById(R.id.select_area_item_code_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            // Recycled rows always come from this adapter, so their tag holds the ViewHolder set
            // above.
            holder = (ViewHolder) view.getTag();
        }

        AreaCodeEntity item = items.get(position);
        holder.nameView.setText(item.country);
        // Shown with a "+" prefix, the same form RegisterActivity uses for the chosen area.
        holder.codeView.setText("+" + item.areaCode);

        return view;
    }

    class ViewHolder {
        public TextView  nameView;
        public TextView  codeView;
    }
}
