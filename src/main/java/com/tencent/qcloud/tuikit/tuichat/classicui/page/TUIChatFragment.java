/*
 * Drives one chat screen. onCreateView reads the conversation from the fragment arguments, wires
 * the input and action buttons to the send methods, registers an IM message listener and loads the
 * history. Every send goes through sendMessage to the one chat ID: as the receiver in a one-to-one
 * chat or as the group ID in a group. Received and modified messages cause a reload of the whole
 * history rather than an incremental update. Failures from the SDK and from server requests are
 * shown as toasts.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.DialogUtil;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomECardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomTransferMessage;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.GiftItem;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.GiftListAdapter;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.RemoveGroupRequest;
import com.tencent.qcloud.tuikit.tuichat.util.KeyboardUtils;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The messages of one conversation, oldest first, with the input to send text and the actions
 * that send a contact card, a gift or a transfer; in a group also the group's QR code, and the
 * owner's removal of a member's messages by a long press on one of them.
 */
public class TUIChatFragment extends Fragment {
    /**
     * Upper bound on messages fetched per load. Older messages are not shown, and a locateMsgId
     * older than this window is not found, so the list scrolls to the end instead.
     */
    private static final int HISTORY_COUNT = 200;

    private String chatId;
    private String chatName;
    private boolean isGroup;
    /**
     * Set from the arguments and cleared once its message has been scrolled to.
     */
    private String locateMsgId;
    private MessageAdapter adapter;
    private RecyclerView messageRv;
    private EditText inputEt;
    /**
     * IM callbacks are posted here so the list is reloaded on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Any new or edited message, in any conversation, triggers a full reload of this chat rather
     * than inserting the one message.
     */
    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            mainHandler.post(() -> loadMessages());
        }

        @Override
        public void onRecvMessageModified(V2TIMMessage msg) {
            mainHandler.post(() -> loadMessages());
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        Bundle args = getArguments();
        chatId = args.getString("chatId");
        chatName = args.getString("chatName");
        // Same rule as the hosting activity: a missing chatType means one-to-one, and only 2 means
        // group.
        isGroup = args.getInt("chatType", TUIC2CChatActivity.CHAT_TYPE_C2C) == TUIC2CChatActivity.CHAT_TYPE_GROUP;
        locateMsgId = args.getString("locateMsgId");

        messageRv = view.findViewById(R.id.chat_message_rv);
        messageRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageAdapter(this);
        // Long presses are routed to onMessageLongClick, which handles the group owner's
        // member-message removal.
        adapter.setOnItemLongClickListener(this::onMessageLongClick);
        messageRv.setAdapter(adapter);
        inputEt = view.findViewById(R.id.chat_input_et);
        final View morePanel = view.findViewById(R.id.chat_more_panel);
        view.findViewById(R.id.chat_send_btn).setOnClickListener(v -> sendText());
        // The more button toggles the action panel between shown and gone.
        view.findViewById(R.id.chat_more_btn).setOnClickListener(
                v -> morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        view.findViewById(R.id.chat_card_btn).setOnClickListener(v -> showCardDialog());
        view.findViewById(R.id.chat_gift_btn).setOnClickListener(v -> showGiftDialog());
        View transferBtn = view.findViewById(R.id.chat_transfer_btn);
        // Transfer appears only in one-to-one chats while the global switch is on. The switch is
        // read once here, so a later change shows only after the view is recreated.
        transferBtn.setVisibility(!isGroup && TIMCommonConstants.IS_SHOW_TRANSFER ? View.VISIBLE : View.GONE);
        transferBtn.setOnClickListener(v -> gotoTransfer());
        View qrCodeBtn = view.findViewById(R.id.chat_group_qr_btn);
        // The QR code action exists only for groups.
        qrCodeBtn.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        qrCodeBtn.setOnClickListener(v -> gotoGroupQrCode());
        showWarning((TextView) view.findViewById(R.id.chat_warning_tv));

        // When the soft keyboard opens, the list jumps to its last message so the newest one stays
        // visible above the input.
        KeyboardUtils.observeKeyboard(getActivity(), (isShow, keyboardHeight) -> {
            if (isShow) {
                scrollToEnd();
            }
        });
        // Paired with the removal in onDestroyView, so each created view registers the listener
        // once.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        loadMessages();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
    }

    private void showWarning(final TextView warningTv) {
        // The banner is set from the server's notice; on failure it keeps the state the layout
        // gives it.
        new GetNoticeWarningRequest(getContext()).schedule(true, new RequestListener<String>() {
            @Override
            public void onSuccess(String warning) {
                warningTv.setText(warning);
                // A null or empty warning hides the banner.
                warningTv.setVisibility(TextUtils.isEmpty(warning) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    private void loadMessages() {
        // Guards against a reload before the adapter has been created.
        if (adapter == null) {
            return;
        }
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                List<TUIMessageBean> beans = new ArrayList<>();
                int locatePosition = -1;
                // The SDK returns history newest first, so the loop walks it backwards to build an
                // oldest-first list. For example, messages [m3, m2, m1] become beans [m1, m2, m3].
                for (int i = messages.size() - 1; i >= 0; i--) {
                    V2TIMMessage message = messages.get(i);
                    if (message.getMsgID().equals(locateMsgId)) {
                        // The index is taken before adding, so it is the position the located
                        // message's bean will hold. If it is the third bean added, locatePosition
                        // is 2.
                        locatePosition = beans.size();
                    }
                    // Each message becomes a bean through the chat service registry, so custom
                    // types registered there get their own bean and everything else becomes a text
                    // bean.
                    beans.add(TUIChatService.getInstance().createMessageBean(message));
                }
                adapter.setDataSource(beans);
                if (locatePosition >= 0) {
                    messageRv.scrollToPosition(locatePosition);
                    // Cleared after use, so the reloads triggered by later messages scroll to the
                    // end instead of back to this message.
                    locateMsgId = null;
                } else {
                    scrollToEnd();
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        };
        if (isGroup) {
            // A null last message fetches the newest page. The conversation is marked read on
            // every reload, with no callback.
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatId, HISTORY_COUNT, null, callback);
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatId, null);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatId, HISTORY_COUNT, null, callback);
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatId, null);
        }
    }

    private void scrollToEnd() {
        // Skipped on an empty list, where the last index would be -1.
        if (adapter.getItemCount() > 0) {
            messageRv.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void sendText() {
        String text = inputEt.getText().toString();
        // Whitespace-only input is ignored and left in the box; any other text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The box is cleared before sending, so a failed send keeps nothing of the typed text and
        // shows only a toast.
        inputEt.setText("");
        sendMessage(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    private void sendCustom(Object data) {
        // The object is serialized to JSON and sent as the custom element's bytes.
        // TUIChatService.getBusinessID later reads the businessID field of this JSON to choose the
        // bean.
        sendMessage(V2TIMManager.getMessageManager().createCustomMessage(new Gson().toJson(data).getBytes()));
    }

    private void sendMessage(V2TIMMessage message) {
        // Exactly one of receiver and group ID is set. The chat ID goes into the receiver slot for
        // one-to-one chats and into the group slot for groups.
        V2TIMManager.getMessageManager().sendMessage(message, isGroup ? null : chatId, isGroup ? chatId : null,
                new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtil.toastLongMessage(desc);
                    }
                });
    }

    /**
     * Lets the user pick a friend and sends that friend's contact card.
     */
    private void showCardDialog() {
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(final List<V2TIMFriendInfo> friends) {
                // With no friends, a toast is shown and no dialog opens.
                if (friends.isEmpty()) {
                    ToastUtil.toastShortMessage("暂无好友");
                    return;
                }
                String[] names = new String[friends.size()];
                for (int i = 0; i < names.length; i++) {
                    V2TIMUserFullInfo profile = friends.get(i).getUserProfile();
                    // Label is the nickname if set, otherwise the user ID, so a friend without a
                    // nickname is listed by ID.
                    names[i] = TextUtils.isEmpty(profile.getNickName()) ? profile.getUserID() : profile.getNickName();
                }
                new AlertDialog.Builder(getActivity()).setTitle("发送名片").setItems(names, (dialog, which) -> {
                    CustomECardMessage card = new CustomECardMessage();
                    // which is the tapped index into names, which was built in the same order as
                    // friends, so both lists line up.
                    card.id = friends.get(which).getUserID();
                    // The card carries the shown label, so a friend without a nickname is sent
                    // with the user ID as the name.
                    card.name = names[which];
                    card.avatarUrl = friends.get(which).getUserProfile().getFaceUrl();
                    sendCustom(card);
                }).show();
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    /**
     * Shows the gifts with the first one selected and sends the chosen one as a text message.
     */
    private void showGiftDialog() {
        // Fixed catalog. The price is stored in each item, but the sent message carries only the
        // name and a fixed count of one.
        final List<GiftItem> gifts = new ArrayList<>(Arrays.asList(
                newGift(R.drawable.gift_flower, "鲜花", 1),
                newGift(R.drawable.gift_cake, "蛋糕", 10),
                newGift(R.drawable.gift_car, "跑车", 100)));
        final GiftListAdapter giftAdapter = new GiftListAdapter(getContext(), gifts);
        ListView listView = new ListView(getContext());
        listView.setAdapter(giftAdapter);
        new AlertDialog.Builder(getActivity()).setTitle("礼物").setView(listView)
                .setNegativeButton("取消", null)
                .setPositiveButton("赠送", (dialog, which) -> {
                    // The chosen gift is whatever index the adapter reports as selected when the
                    // send button is pressed.
                    GiftItem gift = gifts.get(giftAdapter.getSelectIndex());
                    // The gift goes out as plain text, not as a custom message, so receivers see
                    // an ordinary text bubble.
                    sendMessage(V2TIMManager.getMessageManager().createTextMessage("[礼物]" + gift.name + " x1"));
                }).show();
    }

    private static GiftItem newGift(int resId, String name, int price) {
        GiftItem gift = new GiftItem();
        gift.resId = resId;
        gift.name = name;
        gift.price = price;
        return gift;
    }

    /**
     * Opens the transfer screen for the chat's user; on success sends the transfer message.
     */
    private void gotoTransfer() {
        // The profile is fetched only for the avatar; an empty result still opens the screen, just
        // without userHead.
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(chatId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> users) {
                Bundle param = new Bundle();
                param.putString("userId", chatId);
                param.putString("userName", chatName);
                if (!users.isEmpty()) {
                    param.putString("userHead", users.get(0).getFaceUrl());
                }
                // TransferActivity answers a paid transfer with RESULT_OK and its code.
                TUICore.startActivityForResult(getActivity(), "TransferActivity", param, result -> {
                    // Only a result with RESULT_OK and data sends anything; cancelling the
                    // transfer screen sends nothing.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        CustomTransferMessage transfer = new CustomTransferMessage();
                        // This is the businessID value getBusinessID reads back from the sent
                        // JSON.
                        transfer.businessID = "user_transfer";
                        transfer.transferCode = result.getData().getStringExtra("transferCode");
                        // A missing amount extra yields 0.
                        transfer.amount = result.getData().getDoubleExtra("amount", 0);
                        transfer.desc = result.getData().getStringExtra("desc");
                        // A new transfer is always sent in the pending state, which travels inside
                        // the JSON.
                        transfer.state = CustomTransferMessage.STATUS_PENDING;
                        sendCustom(transfer);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    private void gotoGroupQrCode() {
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(chatId), new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> groups) {
                V2TIMGroupInfo group = groups.get(0);
                Bundle param = new Bundle();
                // The group's ID, name, type, avatar and owner are packed into a GroupInfo and
                // handed to the QR screen by name.
                param.putSerializable("groupInfo", new GroupInfo(group.getGroupID(), group.getGroupName(),
                        group.getGroupType(), group.getFaceUrl(), group.getOwner()));
                TUICore.startActivity(getActivity(), "GroupQrCodeActivity", param);
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    /**
     * In a group, the owner may remove all messages of the member who sent the pressed message.
     */
    private boolean onMessageLongClick(final TUIMessageBean bean) {
        // One-to-one chats and one's own messages return false, leaving the long press unconsumed.
        if (!isGroup || bean.isSelf()) {
            return false;
        }
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(chatId), new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> groups) {
                // Ownership is checked against the server on every press rather than cached; for
                // anyone but the owner, nothing happens.
                if (groups.isEmpty() || !TextUtils.equals(groups.get(0).getOwner(), V2TIMManager.getInstance().getLoginUser())) {
                    return;
                }
                DialogUtil.showCommonDoubleDialog(getActivity(), "删除该成员的全部消息", bean.getNickName(), "取消", "确定",
                        new DialogUtil.IDialogListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick(String text) {
                                // Removal is keyed by the sender of the pressed message, so all of
                                // that member's messages go, not only the pressed one.
                                removeMemberMessages(bean.getSender());
                            }
                        });
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
        // The press is consumed as soon as the check starts, before it is known whether the user
        // is the owner.
        return true;
    }

    private void removeMemberMessages(String senderUserId) {
        new RemoveGroupRequest(getContext(), chatId, senderUserId).schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean obj) {
                // Reloads the history so the removed messages disappear from the list.
                loadMessages();
            }

            @Override
            public void onFailed(Throwable e) {
                // The request's failure message is shown as a toast and the list is left
                // unchanged.
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }
}
