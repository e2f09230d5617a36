/*
 * Displays a notice text passed in the launching intent's "notice" extra, under a centred title,
 * with the right title icon hidden. Tapping the title bar's left group closes the screen. onCreate
 * must bind both views before setupViews uses them.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuiconversation.R;

public class TUINoticeActivity extends BaseLightActivity implements View.OnClickListener {

    private static final String TAG = TUINoticeActivity.class.getSimpleName();

    private TitleBarLayout mTitleBarLayout;
    private TextView mNoticeContentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity);

        mTitleBarLayout = findViewById(R.id.notice_title_bar);
        mNoticeContentTv = findViewById(R.id.notice_content_tv);

        setupViews();
    }

    private void setupViews() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle(getString(R.string.new_notice), ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);
        Intent intent = getIntent();
        // When the extra is absent this is null, and TextView treats null as empty text, so the
        // screen just shows no content.
        String notice = intent.getStringExtra("notice");
        mNoticeContentTv.setText(notice);
    }

    @Override
    public void onClick(View v) {
        // Only the left group is handled here, since it is the only view given this activity as
        // its click listener.
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        }
    }
}
