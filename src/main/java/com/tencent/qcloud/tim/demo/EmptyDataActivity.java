/*
 * Shows a screen that holds only a title bar. The bar's middle title comes from the "title" extra
 * of the launching intent, and tapping its left group closes the screen.
 */
package com.tencent.qcloud.tim.demo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * 空数据页面
 */
public class EmptyDataActivity extends BaseLightActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_data);
        initView();
        // initData must run after initView, because it uses the title bar that initView looks up.
        initData();
    }
    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }
    private void initView() {
        mTitleBarLayout = findViewById(R.id.empty_data_title_bar);
    }

    private void initData() {
        String title = getIntent().getStringExtra("title");
        // A missing extra gives null, which becomes an empty title before it reaches setTitle.
        title = TextUtils.isEmpty(title) ? "" : title;
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle(title, ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBarLayout.getLeftGroup()) {
            finish();
        }
    }

}
