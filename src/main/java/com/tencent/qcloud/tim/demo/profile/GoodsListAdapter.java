/*
 * Binds GoodsInfo items into grid cells that show an image, title, description and price, reusing
 * recycled views through a tag-held ViewHolder. Tapping a cell starts GoodsDetailActivity with the
 * item as the "goods_info" extra, the key that activity reads back. The image size is worked out
 * once in the constructor from the screen width.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

import java.util.List;

public class GoodsListAdapter extends BaseListItemAdapter<GoodsInfo> {

    /**
     * Half of the screen width minus 50dp; e.g. 1080px wide at density 3 gives (1080 - 150) / 2 =
     * 465px.
     */
    private int mItemSize = 0;

    public GoodsListAdapter(Context context, List<GoodsInfo> items) {
        super(context, items);
        mItemSize = (ScreenUtil.getScreenWidth(context)-ScreenUtil.dip2px(50))/2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new cell is inflated and its views are cached in a holder only when there is no
        // recycled view; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.goods_list_item, null);

            holder.imgView = convertView.findViewById(R.id.goods_item_img_iv);
            holder.titleView = convertView.findViewById(R.id.goods_item_title_iv);
            holder.descView = convertView.findViewById(R.id.goods_item_desc_iv);
            holder.priceView = convertView.findViewById(R.id.goods_item_price_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsInfo info = items.get(position);

        holder.titleView.setText(info.title);
        // Loads the image at mItemSize, with the default goods drawable as the placeholder.
        GlideEngine.loadImageWithSize(holder.imgView, info.image, mItemSize, R.drawable.ic_goods_default);
        holder.descView.setText(info.desc);
        // Same price format as the detail screen: 25 becomes "￥25.0".
        String price = "￥"+info.price  + ".0";
        holder.priceView.setText(price);
        // The listener is replaced on every bind so a recycled cell opens the item now in that
        // position, not the one shown before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetailPage(info);
            }
        });

        return convertView;
    }

    private void gotoDetailPage(GoodsInfo info) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        // Passing the item works because GoodsInfo is Serializable; the key must match the one
        // GoodsDetailActivity reads.
        intent.putExtra("goods_info", info);
        context.startActivity(intent);
    }

    /**
     * Holds a cell's views after the first inflation so later binds skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView titleView;
        public ImageView imgView;

        public TextView priceView;
        public TextView descView;
    }
}
