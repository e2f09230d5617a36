/*
 * Shows one contact's profile from the Serializable "content" extra and offers two actions: adding
 * the user as a friend through the IM SDK, and opening a one-to-one chat. getShowName supplies the
 * name used both on screen and as the chat title. addFriend keeps contact and the add button in
 * step with the server's reply.
 */
package com.tencent.qcloud.tuikit.tuicontact.classicui.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

/**
 * A user's profile (extra "content", a ContactItemBean): adds the user as a friend when they
 * aren't one, and opens the chat with them.
 */
public class FriendProfileActivity extends BaseLightActivity {
    private ContactItemBean contact;
    private TextView addFriendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_profile_activity);
        // The extra is required. If it is missing, contact is null and the lines below throw.
        contact = (ContactItemBean) getIntent().getSerializableExtra("content");
        TitleBarLayout titleBar = findViewById(R.id.friend_title_bar);
        titleBar.setTitle("详细资料", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.getRightIcon().setVisibility(View.GONE);
        GlideEngine.loadUserIcon((ImageView) findViewById(R.id.friend_avatar_iv), contact.getAvatarUrl(), 10);
        ((TextView) findViewById(R.id.friend_name_tv)).setText(getShowName());
        ((TextView) findViewById(R.id.friend_id_tv)).setText("ID：" + contact.getId());
        ((TextView) findViewById(R.id.friend_signature_tv)).setText(contact.getSignature());
        addFriendBtn = findViewById(R.id.friend_add_btn);
        // The add button is hidden for existing friends and for the logged-in user's own profile,
        // which is matched by user ID.
        addFriendBtn.setVisibility(contact.isFriend() || TextUtils.equals(contact.getId(),
                V2TIMManager.getInstance().getLoginUser()) ? View.GONE : View.VISIBLE);
        addFriendBtn.setOnClickListener(v -> addFriend());
        findViewById(R.id.friend_chat_btn).setOnClickListener(v -> {
            Intent intent = new Intent(this, TUIC2CChatActivity.class);
            intent.putExtra("chatType", TUIC2CChatActivity.CHAT_TYPE_C2C);
            intent.putExtra("chatId", contact.getId());
            intent.putExtra("chatName", getShowName());
            startActivity(intent);
            // The profile closes once the chat starts, so going back from the chat does not return
            // here.
            finish();
        });
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    /**
     * Picks the remark first, then the nickname, then the ID. For example, an empty remark and a
     * null nickname yield the ID.
     */
    private String getShowName() {
        if (!TextUtils.isEmpty(contact.getRemark())) {
            return contact.getRemark();
        }
        return TextUtils.isEmpty(contact.getNickName()) ? contact.getId() : contact.getNickName();
    }

    private void addFriend() {
        V2TIMManager.getFriendshipManager().addFriend(contact.getId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The local contact is updated to match the server, and the button is hidden just
                // as onCreate hides it for friends.
                contact.setFriend(true);
                addFriendBtn.setVisibility(View.GONE);
                ToastUtil.toastShortMessage("已添加好友");
            }

            @Override
            public void onError(int code, String desc) {
                // On error the SDK's description is shown, and the button stays visible so the add
                // can be tried again.
                ToastUtil.toastLongMessage(desc);
            }
        });
    }
}
