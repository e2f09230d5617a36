/*
 * Hosts the two main tabs in one container and routes the header's actions. Both fragments are
 * added once in onCreate and then switched by show and hide, so each keeps its state across tab
 * changes. The scan entry checks the camera permission, opens the scanner for a result, and passes
 * the scanned text to handleScanResult. That method first tries the text as a group ID; if joining
 * fails, it resolves the text as a user code through the server and the IM profile lookup, then
 * opens a group chat or a profile screen.
 */
package com.tencent.qcloud.tim.demo.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.profile.ProfileNewFragment;
import com.tencent.qcloud.tim.demo.utils.TUIUtils;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.timcommon.component.scan.ScanActivity;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.CustomECardMessageHolder;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity;
import com.tencent.qcloud.tuikit.tuicontact.presenter.GetUserCodeRequest;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIConversationFragment;

import java.util.Collections;
import java.util.List;

/**
 * The main screen after login: the conversation tab (with group chat and scan entries) and the
 * profile tab.
 */
public class MainActivity extends BaseLightActivity implements View.OnClickListener {
    /**
     * Request code shared by the permission request and the scanner launch, so both callbacks can
     * tell the scan flow apart by it.
     */
    private static final int REQ_SCAN = 100;

    /**
     * Created in onCreate and kept in main_container for the activity's lifetime; tab clicks only
     * show or hide it.
     */
    private Fragment conversationFragment;
    private Fragment profileFragment;
    /**
     * Holds the group-chat and scan entries; it is visible only while the conversation tab is
     * shown.
     */
    private View conversationHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        conversationHeader = findViewById(R.id.main_conversation_header);
        findViewById(R.id.main_tab_conversation).setOnClickListener(this);
        // The conversation tab starts selected, matching the fragment that is left visible below.
        findViewById(R.id.main_tab_conversation).setSelected(true);
        findViewById(R.id.main_tab_profile).setOnClickListener(this);
        findViewById(R.id.main_group_chat_tv).setOnClickListener(this);
        findViewById(R.id.main_scan_tv).setOnClickListener(this);
        conversationFragment = new TUIConversationFragment();
        profileFragment = new ProfileNewFragment();
        // Both fragments are added up front with the profile hidden. commitNow applies this
        // synchronously, so both fragments exist before any tab click tries to show or hide them.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, conversationFragment)
                .add(R.id.main_container, profileFragment)
                .hide(profileFragment)
                .commitNow();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_tab_conversation || id == R.id.main_tab_profile) {
            // One flag drives all four changes below, so clicking the tab that is already selected
            // just applies the same state again.
            boolean conversation = id == R.id.main_tab_conversation;
            getSupportFragmentManager().beginTransaction()
                    .show(conversation ? conversationFragment : profileFragment)
                    .hide(conversation ? profileFragment : conversationFragment)
                    .commitNow();
            conversationHeader.setVisibility(conversation ? View.VISIBLE : View.GONE);
            findViewById(R.id.main_tab_conversation).setSelected(conversation);
            findViewById(R.id.main_tab_profile).setSelected(!conversation);
        } else if (id == R.id.main_group_chat_tv) {
            // The group-chat screen is opened by its simple name through TUICore, with no extras.
            TUIUtils.startActivity("StartGroupChatActivity", null);
        } else if (id == R.id.main_scan_tv) {
            // The scanner's camera needs the permission; its album works without it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Permission already granted: the scanner opens at once, and its answer comes back
                // in onActivityResult under REQ_SCAN.
                startActivityForResult(new Intent(this, ScanActivity.class), REQ_SCAN);
            } else {
                // Permission not granted: the prompt reuses REQ_SCAN, so the scanner is opened
                // from onRequestPermissionsResult instead.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQ_SCAN);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scanner opens after the prompt whatever the user answered, because its album path
        // does not need the camera.
        if (requestCode == REQ_SCAN) {
            startActivityForResult(new Intent(this, ScanActivity.class), REQ_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or one that returns no Intent, does nothing; otherwise the scanned
        // text is read from the "ScanResult" extra.
        if (requestCode == REQ_SCAN && resultCode == RESULT_OK && data != null) {
            handleScanResult(data.getStringExtra("ScanResult"));
        }
    }

    /**
     * A group's code joins the group and opens its chat, titled with the group's name; any other
     * code is a user's code, whose profile opens with the friendship marked.
     */
    private void handleScanResult(final String code) {
        // The code is tried as a group ID first, sent with no join message.
        V2TIMManager.getInstance().joinGroup(code, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The chat opens only after this second call returns the group, because the chat
                // title needs the group's name.
                V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(code), new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupInfo> groups) {
                        Intent intent = new Intent(MainActivity.this, TUIC2CChatActivity.class);
                        // A group chat whose chatId is the scanned code itself.
                        intent.putExtra("chatType", TUIC2CChatActivity.CHAT_TYPE_GROUP);
                        intent.putExtra("chatId", code);
                        // Only one ID was asked for, so the first returned entry is that group.
                        intent.putExtra("chatName", groups.get(0).getGroupName());
                        startActivity(intent);
                    }

                    @Override
                    public void onError(int errCode, String desc) {
                        // In this case the group was joined, but no chat opens; the user sees only
                        // the error text.
                        ToastUtil.toastLongMessage(desc);
                    }
                });
            }

            @Override
            public void onError(int errCode, String desc) {
                // Any join error, not only an unknown group ID, sends the code on to the user
                // lookup.
                openUserProfile(code);
            }
        });
    }

    /**
     * Resolves a scanned user code to an IM user ID with GetUserCodeRequest, then fetches that
     * user's IM profile to fill a ContactItemBean for FriendProfileActivity. A failure at either
     * step shows the error text in a toast and opens nothing.
     */
    private void openUserProfile(String code) {
        new GetUserCodeRequest(this, code).schedule(true, new RequestListener<String>() {
            @Override
            public void onSuccess(String userId) {
                V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(userId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> users) {
                        // The contact always carries the ID. Nickname, avatar and signature are
                        // filled only when the IM returns the user, so a user the IM does not
                        // return still opens with just the ID.
                        ContactItemBean contact = new ContactItemBean();
                        contact.setId(userId);
                        if (!users.isEmpty()) {
                            contact.setNickName(users.get(0).getNickName());
                            contact.setAvatarUrl(users.get(0).getFaceUrl());
                            contact.setSignature(users.get(0).getSelfSignature());
                        }
                        // The profile screen is started from inside the friendship check's success
                        // callback, with the contact built above passed as the "content" extra.
                        CustomECardMessageHolder.isFriend(userId, contact, new IUIKitCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean isFriend) {
                                Intent intent = new Intent(MainActivity.this, FriendProfileActivity.class);
                                intent.putExtra("content", contact);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onError(int errCode, String desc) {
                        ToastUtil.toastLongMessage(desc);
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }
}
