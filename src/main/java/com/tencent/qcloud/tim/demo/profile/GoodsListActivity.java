/*
 * Shows the goods market as a grid: after the layout and title bar are set up, it sends
 * GetGoodsListRequest and, on success, binds the returned list to a GoodsListAdapter, whose items
 * open the detail screen. A failed request shows the error message in a toast, and the title bar's
 * left button closes the screen.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.NoScrollGridView;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

import java.util.List;

public class GoodsListActivity extends BaseLightActivity implements View.OnClickListener{

    private static final String TAG = "GoodsListActivity";

    private TitleBarLayout mTitleBarLayout;
    private NoScrollGridView mGv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initActivity must run first because initData uses the title bar and grid it finds.
        initActivity();
        initData();
    }

    private void initActivity() {
        setContentView(R.layout.activity_goods_list);
        setTopPadding(findViewById(R.id.root_view));

        mTitleBarLayout = findViewById(R.id.goods_title_bar);
        mGv = findViewById(R.id.goods_list_gv);
    }

    private void initData() {
        // The right icon is hidden, leaving only the back action on the left.
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("周边市集", ITitleBarLayout.Position.MIDDLE);
        // Left clicks reach onClick below, which closes the activity.
        mTitleBarLayout.setOnLeftClickListener(this);

        GetGoodsListRequest request = new GetGoodsListRequest(this);
        request.schedule(false, new RequestListener<List<GoodsInfo>>() {
            @Override
            public void onSuccess(List<GoodsInfo> goodsInfos) {
                // A null list leaves the grid without an adapter, so nothing is shown and no error
                // appears.
                if (goodsInfos != null) {
                    mGv.setAdapter(new GoodsListAdapter(GoodsListActivity.this, goodsInfos));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The toast shows the throwable's message, which may be null.
                ToastUtil.toastLongMessage(throwable.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left group is handled; this listener is not attached to other views
        // here.
        if (view == mTitleBarLayout.getLeftGroup()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
