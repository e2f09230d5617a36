/*
 * Shows the already verified real name and ID card number, read from the UserInfo singleton, with
 * only a back action. The profile screen opens this screen instead of the form once authentication
 * is 1.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * 实名认证
 */
public class RealNameAuthedActivity extends BaseLightActivity implements View.OnClickListener {

    private static final String TAG = RealNameAuthedActivity.class.getSimpleName();

    private TitleBarLayout mTitleBarLayout;
    private TextView mNameTv;
    private TextView mCardIdTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authed);
        initView();
        initActionBar();
        // initData must follow initView because it writes into the text views bound there. The
        // values are read once, so they do not update while the screen stays open.
        initData();
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.authed_title_bar);
        mNameTv = findViewById(R.id.authed_name_tv);
        mCardIdTv = findViewById(R.id.authed_card_id_tv);
    }

    private void initActionBar() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("实名认证", ITitleBarLayout.Position.MIDDLE);
        // Registering this activity as the left listener makes the title bar's back area close the
        // screen through onClick.
        mTitleBarLayout.setOnLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        }
    }

    private void initData() {
        UserInfo info = UserInfo.getInstance();
        mCardIdTv.setText(info.getIdCard());
        mNameTv.setText(info.getRealName());
    }
}
