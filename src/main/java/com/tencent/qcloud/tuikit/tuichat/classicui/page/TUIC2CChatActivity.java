/*
 * Builds the conversation screen. It reads the chat extras, sets up the title bar and, on first
 * creation only, hosts TUIChatFragment. The fragment receives the same extras, so both read the
 * same keys. The history search screen is started by name through TUICore with the ID, group flag
 * and title.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.R;

/**
 * The chat screen of one conversation: extras "chatType" (1 one-to-one, 2 group), "chatId" (the
 * user or group ID), "chatName" (the title) and optionally "locateMsgId" (the message to show).
 * The title bar's right icon opens the conversation's history search.
 */
public class TUIC2CChatActivity extends BaseLightActivity {
    public static final int CHAT_TYPE_C2C = 1;
    public static final int CHAT_TYPE_GROUP = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        final String chatId = getIntent().getStringExtra("chatId");
        final String chatName = getIntent().getStringExtra("chatName");
        // A missing chatType falls back to one-to-one; only the value 2 makes the chat a group.
        final boolean isGroup = getIntent().getIntExtra("chatType", CHAT_TYPE_C2C) == CHAT_TYPE_GROUP;
        TitleBarLayout titleBar = findViewById(R.id.chat_title_bar);
        titleBar.setTitle(chatName, ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        // The listener captures the final values read above, so the search always targets the
        // conversation this screen was opened for.
        titleBar.getRightIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", chatId);
                bundle.putBoolean("is_group", isGroup);
                bundle.putString("name", chatName);
                // The search screen is started by its registered name through TUICore rather than
                // by class.
                TUICore.startActivity(TUIC2CChatActivity.this, "SearchHistoryActivity", bundle);
            }
        });
        // After a recreation the fragment manager restores the existing fragment, so the fragment
        // is added only on a fresh start to avoid stacking a second chat.
        if (savedInstanceState == null) {
            TUIChatFragment fragment = new TUIChatFragment();
            fragment.setArguments(getIntent().getExtras());
            // commitNow attaches the fragment synchronously, before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.chat_fragment_container, fragment).commitNow();
        }
    }

    @Override
    protected void setTopbar() {
        // Overrides the base hook so the status-bar padding goes on this layout's root view.
        setTopPadding(findViewById(R.id.root_view));
    }
}
