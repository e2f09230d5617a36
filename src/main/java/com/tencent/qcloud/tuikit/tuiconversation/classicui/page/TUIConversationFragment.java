/*
 * Keeps conversations, a list that loadConversations fills and an ArrayAdapter shows, with getView
 * filling each row from its SDK conversation. The SDK message listener and the delete_chat_history
 * receiver are added in onCreateView and removed in onDestroyView, so they trigger reloads only
 * while the view exists. Each reload replaces the whole list with the first page from the SDK.
 * showNotice runs once per view creation.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.NoticeInfo;
import com.tencent.qcloud.tuikit.tuiconversation.request.GetNoticeRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's conversations, newest first: name, last message, time and unread count. A
 * tap opens the chat. The latest notice shows above the list and opens the notice page. The list
 * refreshes when the screen shows, when a message arrives and when the chat history is deleted.
 */
public class TUIConversationFragment extends Fragment {
    /**
     * The adapter reads this list directly. loadConversations swaps its contents, and item clicks
     * index into it by position.
     */
    private final List<V2TIMConversation> conversations = new ArrayList<>();
    private ArrayAdapter<V2TIMConversation> adapter;
    private TextView emptyTv;
    /**
     * Used to post SDK message callbacks to the main looper, so the reload and the UI update run
     * there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            // Any new message, from any conversation, triggers a full reload rather than an update
            // of one row.
            mainHandler.post(() -> loadConversations());
        }
    };
    private final BroadcastReceiver deleteHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast receivers run on the main thread, so this reloads directly.
            loadConversations();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_fragment, container, false);
        emptyTv = view.findViewById(R.id.conversation_empty_tv);
        ListView listView = view.findViewById(R.id.conversation_list_lv);
        // The base ArrayAdapter writes each item's toString into the name TextView, and getView
        // then overwrites it with the show name.
        adapter = new ArrayAdapter<V2TIMConversation>(getContext(), R.layout.conversation_item, R.id.conversation_name_tv, conversations) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                V2TIMConversation conversation = getItem(position);
                // A conversation with no last message gets blank message and time fields.
                V2TIMMessage last = conversation.getLastMessage();
                ((TextView) item.findViewById(R.id.conversation_name_tv)).setText(conversation.getShowName());
                ((TextView) item.findViewById(R.id.conversation_last_msg_tv)).setText(last == null ? ""
                        : TUIChatService.getInstance().createMessageBean(last).onGetDisplayString());
                ((TextView) item.findViewById(R.id.conversation_time_tv)).setText(last == null ? ""
                        : DateTimeUtil.getStringFromDate("MM-dd HH:mm", last.getTimestamp() * 1000L));
                TextView unreadTv = item.findViewById(R.id.conversation_unread_tv);
                unreadTv.setText(String.valueOf(conversation.getUnreadCount()));
                // The unread badge is hidden when the count is zero.
                unreadTv.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
                return item;
            }
        };
        listView.setAdapter(adapter);
        // The position indexes conversations, the same list that the adapter shows.
        listView.setOnItemClickListener((parent, v, position, id) -> openChat(conversations.get(position)));
        showNotice((TextView) view.findViewById(R.id.conversation_notice_tv));
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        // Paired with the unregister in onDestroyView, so each view creation registers exactly
        // once and each view destruction unregisters once.
        requireContext().registerReceiver(deleteHistoryReceiver, new IntentFilter("delete_chat_history"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These are removed here rather than in onDestroy because they were added in onCreateView.
        // After this, no message or broadcast triggers a reload.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        requireContext().unregisterReceiver(deleteHistoryReceiver);
    }

    private void showNotice(final TextView noticeTv) {
        // The notice line is only made visible in onSuccess; on failure nothing changes.
        new GetNoticeRequest(getContext()).schedule(false, new RequestListener<NoticeInfo>() {
            @Override
            public void onSuccess(final NoticeInfo notice) {
                // A notice without content leaves the line as the layout set it.
                if (TextUtils.isEmpty(notice.content)) {
                    return;
                }
                noticeTv.setText(notice.content);
                noticeTv.setVisibility(View.VISIBLE);
                noticeTv.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), TUINoticeActivity.class);
                    // Only the content text is passed to the notice page.
                    intent.putExtra("notice", notice.content);
                    startActivity(intent);
                });
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    private void loadConversations() {
        // Requests up to 100 conversations starting at sequence 0; conversations beyond that page
        // are not shown.
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                // The list is replaced, not merged, so conversations that no longer exist
                // disappear on reload.
                conversations.clear();
                conversations.addAll(result.getConversationList());
                adapter.notifyDataSetChanged();
                // The empty-list text shows only when the loaded list is empty.
                emptyTv.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    private void openChat(V2TIMConversation conversation) {
        // Groups are addressed by group ID and one-to-one chats by user ID, and the chatType extra
        // tells the chat screen which kind it is.
        boolean isGroup = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        Intent intent = new Intent(getActivity(), TUIC2CChatActivity.class);
        intent.putExtra("chatType", isGroup ? TUIC2CChatActivity.CHAT_TYPE_GROUP : TUIC2CChatActivity.CHAT_TYPE_C2C);
        intent.putExtra("chatId", isGroup ? conversation.getGroupID() : conversation.getUserID());
        intent.putExtra("chatName", conversation.getShowName());
        startActivity(intent);
    }
}
