/*
 * Loads the logged-in user's friend list, shows it as a multi-choice list, and on confirm turns
 * the checked rows into user IDs. friends and the adapter's row texts are filled from the same
 * list in the same order, so row i is friend i, and confirm relies on that to map checked
 * positions to IDs. isGroupSend, read once in onCreate, decides the outcome: the IDs either go to
 * the group-send screen, or a group named after the members is created and its chat opens.
 */
package com.tencent.qcloud.tuikit.tuicontact.classicui.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIGroupSendActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks friends. With the extra "is_group_send" the picked friends get a group send (the
 * group-send screen opens with "group_send_ids"); otherwise a group of them is created and its
 * chat opens.
 */
public class StartGroupChatActivity extends BaseLightActivity {
    /**
     * Filled once by the friend-list callback; entry i matches list row i.
     */
    private final List<V2TIMFriendInfo> friends = new ArrayList<>();
    private ListView listView;
    /**
     * Read from the is_group_send extra, with false as the default; it also chooses the title.
     */
    private boolean isGroupSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_group_chat_activity);
        isGroupSend = getIntent().getBooleanExtra("is_group_send", false);
        TitleBarLayout titleBar = findViewById(R.id.group_create_title_bar);
        titleBar.setTitle(isGroupSend ? "选择群发对象" : "发起群聊", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.getRightIcon().setVisibility(View.GONE);
        listView = findViewById(R.id.group_create_member_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.group_create_confirm_tv).setOnClickListener(v -> confirm());
        // Until this callback arrives, friends is empty, so confirm finds nothing checked and
        // shows its empty-choice toast.
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> list) {
                friends.addAll(list);
                List<String> names = new ArrayList<>();
                for (V2TIMFriendInfo friend : list) {
                    V2TIMUserFullInfo profile = friend.getUserProfile();
                    // A row shows the nickname, or the user ID when the nickname is empty. This
                    // same text later becomes part of the group name.
                    names.add(TextUtils.isEmpty(profile.getNickName()) ? friend.getUserID() : profile.getNickName());
                }
                listView.setAdapter(new ArrayAdapter<>(StartGroupChatActivity.this,
                        android.R.layout.simple_list_item_multiple_choice, names));
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void confirm() {
        ArrayList<String> ids = new ArrayList<>();
        StringBuilder groupName = new StringBuilder();
        for (int i = 0; i < friends.size(); i++) {
            if (listView.isItemChecked(i)) {
                ids.add(friends.get(i).getUserID());
                // A separator goes before every name except the first, so checked rows X and Y
                // give X、Y.
                groupName.append(groupName.length() == 0 ? "" : "、").append(listView.getItemAtPosition(i));
            }
        }
        // With nothing checked, a toast is shown and the screen stays open.
        if (ids.isEmpty()) {
            ToastUtil.toastShortMessage("请选择好友");
            return;
        }
        if (isGroupSend) {
            Intent intent = new Intent(this, TUIGroupSendActivity.class);
            // The IDs go over as a string-list extra, and this screen closes without waiting for
            // the next one.
            intent.putStringArrayListExtra("group_send_ids", ids);
            startActivity(intent);
            finish();
            return;
        }
        final String name = groupName.toString();
        // Passes the group type Work, the joined name and the checked IDs. On success, the
        // returned group ID and the same name open the group chat and this screen closes.
        V2TIMManager.getGroupManager().createGroup("Work", name, ids, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String groupId) {
                Intent intent = new Intent(StartGroupChatActivity.this, TUIC2CChatActivity.class);
                intent.putExtra("chatType", TUIC2CChatActivity.CHAT_TYPE_GROUP);
                intent.putExtra("chatId", groupId);
                intent.putExtra("chatName", name);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the screen stays open, so the same choice can be confirmed again.
                ToastUtil.toastLongMessage(desc);
            }
        });
    }
}
