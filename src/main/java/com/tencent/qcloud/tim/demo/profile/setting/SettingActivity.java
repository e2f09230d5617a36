/*
 * Sets up a title bar with a back action and a hidden right icon, and wires the one chat row to
 * ChatSettingActivity. Nothing is kept after onCreate.
 */
package com.tencent.qcloud.tim.demo.profile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * The settings screen; its row opens the chat settings.
 */
public class SettingActivity extends BaseLightActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        TitleBarLayout titleBar = findViewById(R.id.setting_title_bar);
        titleBar.setTitle("设置", ITitleBarLayout.Position.MIDDLE);
        // The left button only closes this screen.
        titleBar.setOnLeftClickListener(v -> finish());
        // The right icon is hidden because this screen gives it no action.
        titleBar.getRightIcon().setVisibility(View.GONE);
        // Each tap starts a new ChatSettingActivity.
        findViewById(R.id.setting_chat_ll).setOnClickListener(
                v -> startActivity(new Intent(this, ChatSettingActivity.class)));
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }
}
