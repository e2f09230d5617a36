/*
 * Drives the demo app end to end under Robolectric. Each test registers accounts, logs one in
 * through the login screen, acts in a chat and then logs in as the other side to see what arrived.
 * Every login replaces the current IM user in the same process, so whatever was sent as one user
 * is read back after the next login(...) call. Expected conversation rows use the format of
 * ChatTestBase.conversation: name, last message and unread count, joined by newlines.
 */
package com.tencent.qcloud.tim.demo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tim.demo.search.SearchHistoryActivity;
import com.tencent.qcloud.tim.demo.transfer.TransferActivity;
import com.tencent.qcloud.tim.demo.transfer.TransferDetailActivity;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.CustomECardMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.CustomerMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.util.KeyboardUtils;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUINoticeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 6: the main screen, the chat screen and its actions, customer service, contact cards. */
public class ChatTest extends ChatTestBase {

    /**
     * A sends B one text. B's main screen must list A's conversation with one unread message and
     * show the notice bar, and it must open the notice page and the chat with A's ID and name.
     */
    @Test
    public void mainScreenListsConversationsAndTheNotice() throws Exception {
        String a = register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000001");
        send(chat(1, b), "你好");

        MainActivity main = login("13800000002");
        // The unread count reads 1 because B has not opened this chat yet.
        assertEquals("用户0001\n你好\n1", conversation(main, 0));
        TextView notice = main.findViewById(R.id.conversation_notice_tv);
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertTrue(notice.getText().toString().startsWith("欢迎使用云信"));
        notice.performClick();
        // The click only records the start intent; the test checks its extras without creating the
        // notice screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TUINoticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(notice.getText().toString(), next.getStringExtra("notice"));
        // openConversation taps row 0 and builds the chat from the recorded intent, so the extras
        // checked below are the ones the conversation list put.
        Activity chat = openConversation(main, 0);
        assertEquals(a, chat.getIntent().getStringExtra("chatId"));
        assertEquals("用户0001", chat.getIntent().getStringExtra("chatName"));
    }

    /**
     * Twenty messages from A must appear oldest first and scrolled to the newest, along with a
     * warning banner and a search button that opens history search for this one-to-one chat.
     */
    @Test
    public void chatScreenShowsTheMessagesInOrderWithWarningAndSearch() throws Exception {
        String a = register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000001");
        Activity chatA = chat(1, b);
        for (int i = 1; i <= 20; i++) {
            send(chatA, "消息" + i);
        }

        Activity chat = openConversation(login("13800000002"), 0);
        LinearLayoutManager shown = (LinearLayoutManager) messages(chat).getLayoutManager();
        // The list is scrolled to its end: the last visible row is index 19, the twentieth
        // message, and row 0 is off screen.
        assertTrue(shown.findFirstVisibleItemPosition() > 0);
        assertEquals(19, shown.findLastVisibleItemPosition());
        // bubble() lays the list out 20000 px tall, so row 0 gets a bound holder even though it is
        // scrolled off screen.
        assertEquals(CustomerMessageHolder.class, bubble(chat, 0).getClass());
        assertEquals("消息1", bubbleText(chat, 0));
        assertEquals("消息2", bubbleText(chat, 1));
        assertEquals("消息20", bubbleText(chat, 19));
        TextView warning = chat.findViewById(R.id.chat_warning_tv);
        waitUntil(() -> warning.getVisibility() == View.VISIBLE);
        assertTrue(warning.getText().toString().startsWith("温馨提示"));

        ((TitleBarLayout) chat.findViewById(R.id.chat_title_bar)).getRightIcon().performClick();
        Intent search = shadowOf(chat).getNextStartedActivity();
        assertEquals(SearchHistoryActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(a, search.getStringExtra("id"));
        // With a default of true, this passes only if the intent explicitly carries
        // is_group=false.
        assertFalse(search.getBooleanExtra("is_group", true));
        assertEquals("用户0001", search.getStringExtra("name"));

        // Once removed, the chat's keyboard listener no longer follows the layout.
        View decor = chat.getWindow().getDecorView();
        KeyboardUtils.removeKeyboardListener(decor);
        // The flag is forced and a global layout is dispatched by hand; a listener still attached
        // could overwrite it, so the flag staying true is the check.
        KeyboardUtils.isShowKeyboard = true;
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(KeyboardUtils.isShowKeyboard);
    }

    /**
     * A sends B a contact card for C, picked from A's friends. The card shows C's name on both
     * sides, and a tap on B's side opens C's profile. The second half sends C custom messages
     * whose data does not parse.
     */
    @Test
    public void contactCardIsSentAndItsTapOpensTheProfile() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        String c = register("13800000003", "abc123");
        login("13800000001");
        // C must be A's friend for the card picker to offer it; clickOnItem(0) picks the first
        // entry.
        V2TIMManager.getFriendshipManager().addFriend(c, null);
        Activity chat = chat(1, b);
        chat.findViewById(R.id.chat_more_btn).performClick();
        chat.findViewById(R.id.chat_card_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The sender sees the card in its right-hand layout; B later sees the left-hand one.
        assertEquals("用户0003", ((TextView) bubble(chat, 0).itemView.findViewById(R.id.right_name_tv)).getText());

        MainActivity main = login("13800000002");
        assertEquals("用户0001\n[名片]用户0003\n1", conversation(main, 0));
        chat = openConversation(main, 0);
        CustomECardMessageHolder card = (CustomECardMessageHolder) bubble(chat, 0);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.e_card_left_layout).getVisibility());
        assertEquals("用户0003", ((TextView) card.itemView.findViewById(R.id.left_name_tv)).getText());
        // The tap goes to the bubble's content frame, and open(chat) builds whichever activity
        // that tap started.
        card.itemView.findViewById(R.id.msg_content_fl).performClick();
        Activity profile = open(chat);
        assertEquals(FriendProfileActivity.class, profile.getClass());
        // The profile receives the contact as a serialized ContactItemBean under the extra
        // "content".
        assertEquals(c, ((ContactItemBean) profile.getIntent().getSerializableExtra("content")).getId());
        assertEquals("用户0003", ((TextView) profile.findViewById(R.id.friend_name_tv)).getText());

        // A card and a transfer whose data does not parse show as empty ones.
        for (String data : new String[] {"{\"businessID\":\"e_card\",\"id\":{}}",
                "{\"businessID\":\"user_transfer\",\"state\":\"x\"}"}) {
            // The last login was B, so both raw messages go from B to C. C's row therefore shows
            // B's name, two unread messages and the transfer as the last message.
            ChatTest.<V2TIMMessage>im(cb -> V2TIMManager.getMessageManager().sendMessage(
                    V2TIMManager.getMessageManager().createCustomMessage(data.getBytes()), c, null, cb));
        }
        main = login("13800000003");
        assertEquals("用户0002\n[转账]请收款\n2", conversation(main, 0));
        chat = openConversation(main, 0);
        // Row 0 is the card, whose name field is left empty; row 1 is the transfer, shown with
        // amount 0.0.
        assertEquals("", ((TextView) bubble(chat, 0).itemView.findViewById(R.id.left_name_tv)).getText().toString());
        assertEquals("0.0\n请收款", bubbleText(chat, 1));
    }

    /**
     * Picking a gift in the gift dialog and confirming sends it; the bubble and B's last-message
     * line show the same text.
     */
    @Test
    public void pickedGiftIsSentIntoTheChat() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000001");
        Activity chat = chat(1, b);
        chat.findViewById(R.id.chat_more_btn).performClick();
        chat.findViewById(R.id.chat_gift_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView gifts = (ListView) shadowOf(dialog).getView();
        // The test selects the second gift by building row 1 through the adapter and clicking it;
        // the positive button then sends the selection.
        gifts.getAdapter().getView(1, null, gifts).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[礼物]蛋糕 x1", bubbleText(chat, 0));

        assertEquals("用户0001\n[礼物]蛋糕 x1\n1", conversation(login("13800000002"), 0));
    }

    /**
     * A pays B through TransferActivity's result. B's bubble starts as pending, a detail result
     * with state 1 turns it to received, and A's conversation row then shows the new state.
     */
    @Test
    public void transferIsSentAndItsBubbleFollowsTheDetailState() throws Exception {
        register("13800000001", "abc123");
        String b = register("13800000002", "abc123");
        login("13800000001");
        // IS_SHOW_TRANSFER is reset to false before each test, so the test waits for the app to
        // turn it on after login before using the transfer button.
        waitUntil(() -> TIMCommonConstants.IS_SHOW_TRANSFER);
        Activity chat = chat(1, b);
        chat.findViewById(R.id.chat_more_btn).performClick();
        chat.findViewById(R.id.chat_transfer_btn).performClick();
        Intent transfer = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(b, transfer.getStringExtra("userId"));
        // "B" comes from the chatName extra that ChatTestBase.chat puts, not from B's profile.
        assertEquals("B", transfer.getStringExtra("userName"));
        // what TransferActivity hands back once the transfer is paid
        shadowOf(chat).receiveResult(transfer, Activity.RESULT_OK, new Intent()
                .putExtra("transferCode", "T1").putExtra("amount", 5.0).putExtra("desc", "饭钱"));
        assertEquals("5.0\n饭钱", bubbleText(chat, 0));

        MainActivity main = login("13800000002");
        assertEquals("用户0001\n[转账]请收款\n1", conversation(main, 0));
        chat = openConversation(main, 0);
        ImageView icon = bubble(chat, 0).itemView.findViewById(R.id.transfer_left_icon_iv);
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.ic_transfer_pending, shadowOf(icon.getDrawable()).getCreatedFromResId());
        bubble(chat, 0).itemView.findViewById(R.id.msg_content_fl).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(TransferDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T1", detail.getStringExtra("transferCode"));
        // B is opening a transfer that someone else sent, so isSelf must be false.
        assertFalse(detail.getBooleanExtra("isSelf", true));
        // State 1 is the value this test sends for a received transfer; the bubble text and icon
        // must switch accordingly.
        shadowOf(chat).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("state", 1));
        assertEquals("5.0\n已收款", bubbleText(chat, 0));
        icon = bubble(chat, 0).itemView.findViewById(R.id.transfer_left_icon_iv);
        assertEquals(R.drawable.ic_transfer_received, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Logged in again as A, the row for B shows the received-transfer text, and its unread
        // badge is hidden, which conversation() reports as 0.
        assertEquals("用户0002\n[转账]已被接收\n0", conversation(login("13800000001"), 0));
    }

    /**
     * The profile tab's customer-service entry opens a one-to-one chat. After switching the IM
     * user to that chat's target, the conversation list shows the message came from the registered
     * user.
     */
    @Test
    public void customerServiceChatReachesTheServiceAccount() throws Exception {
        String a = register("13800000001", "abc123");
        MainActivity main = login("13800000001");
        main.findViewById(R.id.main_tab_profile).performClick();
        main.findViewById(R.id.profile_customer_ll).performClick();
        Activity chat = open(main);
        assertEquals(TUIC2CChatActivity.class, chat.getClass());
        send(chat, "在吗");

        // Logging in directly through V2TIMManager as the chat's target ID, with no login screen,
        // switches the current IM user so the service side's conversations can be read.
        V2TIMManager.getInstance().login(chat.getIntent().getStringExtra("chatId"), "sig", null);
        // im() reads the result as soon as the call returns and does not wait, so this depends on
        // the callback having already run.
        V2TIMConversationResult list = im(cb -> V2TIMManager.getConversationManager().getConversationList(0, 10, cb));
        V2TIMConversation conversation = list.getConversationList().get(0);
        assertEquals(a, conversation.getUserID());
        assertEquals("在吗", conversation.getLastMessage().getTextElem().getText());
    }
}
