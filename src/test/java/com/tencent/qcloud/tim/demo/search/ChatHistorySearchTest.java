/*
 * Chat-history search is tested from a one-to-one chat. Each test calls users() to register two
 * users and keep their sign-in keys in sigs. chat() signs in as one user and opens the chat with
 * the other. The messages are then sent through the IM SDK, and the search screen is opened from
 * the title bar. The keyword list pages on scroll. The picture, video, file and transfer screens
 * each filter the conversation by message kind and also page. startNext builds whatever activity
 * was started last; settle and scrollToBottom advance the main looper, and scrollToBottom reports
 * whether the adapter changed, that is, whether a page was fetched.
 */
package com.tencent.qcloud.tim.demo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.TIMAppService;
import com.tencent.qcloud.tim.demo.config.AppConfig;
import com.tencent.qcloud.tim.demo.utils.TUIUtils;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomECardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomTransferMessage;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Chat-history search as a user reaches it: from a one-to-one chat's title bar icon, with the
 * messages two users sent each other through the app.
 */
public class ChatHistorySearchTest extends AppTestBase {
    /**
     * Sign-in key by user id, filled by users() and read by chat(); chat() only works after
     * users().
     */
    private final Map<String, String> sigs = new HashMap<>();
    private String alice;
    private String bob;

    @Test
    public void keywordSearchPagesOnScrollAndShowsEmptyText() throws Exception {
        // users() must run first, since chat() reads the keys it stores.
        users();
        // Signed in as alice in the chat with bob.
        Activity chat = chat(alice, bob);
        // One keyword hit typed through the chat screen itself.
        say(chat, "apple from alice");
        for (int i = 0; i < 12; i++) {
            send(text("Apple pie " + i), bob);
            // 12 mixed-case hits and 12 non-matching banana messages sent to bob.
            send(text("banana " + i), bob);
        }
        // Now signed in as bob in the chat with alice, adding 12 upper-case hits: 1 + 12 + 12 = 25
        // matches in all.
        chat = chat(bob, alice);
        for (int i = 0; i < 12; i++) {
            send(text("green APPLE " + i), alice);
        }
        Activity search = openSearch(chat);
        RecyclerView list = search.findViewById(R.id.history_conversation_rc);
        ((EditText) search.findViewById(R.id.edt_search)).setText(" apple ");
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // The first page holds 20 of the 25 matches.
        assertEquals(20, list.getAdapter().getItemCount());
        assertRowsHold(list, "apple");
        // Scrolling to the end fetches the remaining 5, giving 25.
        assertTrue(scrollToBottom(list));
        assertEquals(25, list.getAdapter().getItemCount());
        // At 25 there is nothing left, so a second scroll fetches no page and the list stays
        // shown.
        assertFalse(scrollToBottom(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(25, list.getAdapter().getItemCount());
        assertRowsHold(list, "apple");

        ((EditText) search.findViewById(R.id.edt_search)).setText("cherry");
        // Running the main looper lets the search for the new text complete before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_empty_data_tv).getVisibility());
        // The delete icon clears the keyword: the quick-search row returns and the empty text
        // hides.
        search.findViewById(R.id.imgv_delete).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_fast_search_ll).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.history_empty_data_tv).getVisibility());
    }

    @Test
    public void picturesAndVideosShowAsFourColumnGrid() throws Exception {
        users();
        chat(alice, bob);
        send(V2TIMManager.getMessageManager().createImageMessage(file("a.png", 10)), bob);
        // Two images from alice; the text below mentions a picture but is not an image message.
        send(V2TIMManager.getMessageManager().createImageMessage(file("b.png", 10)), bob);
        send(text("a picture"), bob);
        Activity chat = chat(bob, alice);
        send(V2TIMManager.getMessageManager().createImageMessage(file("c.png", 10)), alice);
        // 65 seconds of video, shown below as 01:05 (1 × 60 + 5).
        V2TIMMessage video = send(V2TIMManager.getMessageManager().createVideoMessage(file("v.mp4", 10), "mp4", 65,
                file("v.png", 10)), alice);
        Activity search = openSearch(chat);

        search.findViewById(R.id.history_pic_tv).performClick();
        Activity pictures = startNext();
        RecyclerView grid = pictures.findViewById(R.id.result_conversation_rc);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Only the three image messages are counted; the video and the text are left out.
        assertEquals(3, grid.getAdapter().getItemCount());
        settle();
        // Picture cells keep the video icon invisible.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.search_video_icon_iv).getVisibility());

        search.findViewById(R.id.history_video_tv).performClick();
        Activity videos = startNext();
        RecyclerView videoGrid = videos.findViewById(R.id.result_conversation_rc);
        assertEquals(1, videoGrid.getAdapter().getItemCount());
        settle();
        View cell = videoGrid.getChildAt(0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.search_video_icon_iv).getVisibility());
        assertEquals("01:05", ((TextView) cell.findViewById(R.id.search_video_duration_tv)).getText().toString());
        // Tapping a video cell opens the chat located at that message.
        cell.findViewById(R.id.search_history_img_iv).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(video.getMsgID(), open.getStringExtra("locateMsgId"));
        // The search was opened from bob's chat with alice, so the located chat is titled Alice.
        assertEquals("Alice", open.getStringExtra("chatName"));
    }

    @Test
    public void filesListNameAndSize() throws Exception {
        users();
        chat(alice, bob);
        // 2048 bytes, expected to show as 2.0KB; the 10-byte file below shows as 10B.
        send(V2TIMManager.getMessageManager().createFileMessage(file("report.pdf", 2048), "report.pdf"), bob);
        // A text naming the file, which the file screen must leave out.
        send(text("report.pdf is sent"), bob);
        Activity chat = chat(bob, alice);
        send(V2TIMManager.getMessageManager().createFileMessage(file("notes.txt", 10), "notes.txt"), alice);
        Activity search = openSearch(chat);

        search.findViewById(R.id.history_file_tv).performClick();
        Activity files = startNext();
        RecyclerView list = files.findViewById(R.id.result_conversation_rc);
        // Only the two file messages count.
        assertEquals(2, list.getAdapter().getItemCount());
        settle();
        String shown = describe(list);
        assertTrue(shown, shown.contains("search_file_name_tv: notes.txt") && shown.contains("search_file_name_tv: report.pdf"));
        assertTrue(shown, shown.contains("search_file_size_tv: 2.0KB") && shown.contains("search_file_size_tv: 10B"));
        // The text message mentioning the file name must not appear among the file rows.
        assertTrue(shown, !shown.contains("is sent"));
    }

    @Test
    public void transfersShowAmountAndStatus() throws Exception {
        users();
        chat(alice, bob);
        // A pending transfer of 5, expected to show as ￥5.0 with the pending label.
        send(transfer(5, CustomTransferMessage.STATUS_PENDING), bob);
        CustomECardMessage card = new CustomECardMessage();
        card.id = alice;
        card.name = "Alice";
        // An e-card custom message, which the transfer screen must leave out.
        send(V2TIMManager.getMessageManager().createCustomMessage(new Gson().toJson(card).getBytes()), bob);
        Activity chat = chat(bob, alice);
        send(transfer(12.5, CustomTransferMessage.STATUS_RECEIVED), alice);
        Activity search = openSearch(chat);

        search.findViewById(R.id.history_trade_tv).performClick();
        Activity trades = startNext();
        RecyclerView list = trades.findViewById(R.id.result_conversation_rc);
        // The two transfers only, not the e-card.
        assertEquals(2, list.getAdapter().getItemCount());
        settle();
        String shown = describe(list);
        // describe writes one view per line, so each amount must be followed directly by its own
        // state label.
        assertTrue(shown, shown.contains("amount_tv: ￥12.5\nAppCompatTextView search_transfer_state_tv: 已被接收"));
        assertTrue(shown, shown.contains("amount_tv: ￥5.0\nAppCompatTextView search_transfer_state_tv: 请收款"));
    }

    @Test
    public void resultScreensFetchNoPagePastTheLast() throws Exception {
        users();
        Activity chat = chat(alice, bob);
        String png = file("a.png", 10);
        // 41 images, and 25 files and 25 transfers from the first 25 rounds.
        for (int i = 0; i < 41; i++) {
            send(V2TIMManager.getMessageManager().createImageMessage(png), bob);
            if (i < 25) {
                // The png path is reused as the file message's content.
                send(V2TIMManager.getMessageManager().createFileMessage(png, "a.png"), bob);
                send(transfer(1, CustomTransferMessage.STATUS_PENDING), bob);
            }
        }
        Activity search = openSearch(chat);
        // screen button, rows of the first page, rows of all pages
        int[][] screens = {{R.id.history_pic_tv, 40, 41}, {R.id.history_file_tv, 20, 25}, {R.id.history_trade_tv, 20, 25}};
        for (int[] screen : screens) {
            search.findViewById(screen[0]).performClick();
            RecyclerView list = startNext().findViewById(R.id.result_conversation_rc);
            assertEquals(screen[1], list.getAdapter().getItemCount());
            assertTrue(scrollToBottom(list));
            assertEquals(screen[2], list.getAdapter().getItemCount());
            // Each screen must stop at its last page: a further scroll fetches nothing.
            assertFalse(scrollToBottom(list));
        }
    }

    @Test
    public void tappingResultOpensChatAtThatMessage() throws Exception {
        users();
        Activity chat = chat(alice, bob);
        // The matching message is the oldest; the 30 messages after it push it out of the chat's
        // first screen.
        say(chat, "the old secret");
        chat = chat(bob, alice);
        for (int i = 0; i < 30; i++) {
            send(text("later " + i), alice);
        }
        Activity search = openSearch(chat);
        RecyclerView list = search.findViewById(R.id.history_conversation_rc);
        ((EditText) search.findViewById(R.id.edt_search)).setText("secret");
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        settle();
        // The first result row is the one for the secret message, the only match.
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Alice", open.getStringExtra("chatName"));
        // Building the located chat from the intent the result tap started.
        Activity located = startNext(open);
        RecyclerView messages = located.findViewById(R.id.chat_message_rv);
        settle();
        // The chat must open scrolled so the located old message is the first visible row.
        assertEquals(0, ((LinearLayoutManager) messages.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(describe(messages), describe(messages).contains("the old secret"));
    }

    /** Registers the two users through the app's requests and keeps their IM sign-in keys. */
    private void users() throws Exception {
        // bob is registered first; each sign-in key is read right after its register call, before
        // the next one.
        bob = register("13900000002", "abc123");
        sigs.put(bob, UserInfo.getInstance().getUserSig());
        alice = register("13900000001", "abc123");
        sigs.put(alice, UserInfo.getInstance().getUserSig());
    }

    /** Signs the user in to IM as the login screen does and opens the chat with the other user. */
    private Activity chat(String me, String other) {
        // Prepares the app's IM service before every login, as the login path does.
        TIMAppService.getInstance().initBeforeLogin(0);
        TUILogin.login(RuntimeEnvironment.getApplication(), AppConfig.DEMO_SDK_APPID, me, sigs.get(me),
                TUIUtils.getLoginConfig(), new TUICallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A failed sign-in fails the test instead of leaving the chat signed out.
                        throw new AssertionError(errorMessage);
                    }
                });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TUIC2CChatActivity.class);
        intent.putExtra("chatType", TUIC2CChatActivity.CHAT_TYPE_C2C);
        intent.putExtra("chatId", other);
        // The chat name is derived from the other user, which later tests expect as the located
        // chat's title.
        intent.putExtra("chatName", other.equals(alice) ? "Alice" : "Bob");
        // Builds and sets up the chat activity from the intent.
        return startNext(intent);
    }

    private static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input_et)).setText(text);
        // Sends the typed text through the chat screen's own send button.
        chat.findViewById(R.id.chat_send_btn).performClick();
    }

    private static V2TIMMessage text(String text) {
        return V2TIMManager.getMessageManager().createTextMessage(text);
    }

    private static V2TIMMessage transfer(double amount, int state) {
        CustomTransferMessage transfer = new CustomTransferMessage();
        // Sets the business id expected of a transfer message, which the transfer screen looks
        // for.
        transfer.businessID = "user_transfer";
        transfer.amount = amount;
        transfer.state = state;
        // The transfer is serialized with Gson as the custom message's payload.
        return V2TIMManager.getMessageManager().createCustomMessage(new Gson().toJson(transfer).getBytes());
    }

    /** Sends as the chat screen does. */
    private static V2TIMMessage send(V2TIMMessage message, String to) {
        V2TIMManager.getMessageManager().sendMessage(message, to, null, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage sent) {
            }

            @Override
            public void onError(int code, String desc) {
                // A failed send fails the test.
                throw new AssertionError(desc);
            }
        });
        // Returns the message passed in, so callers can read its message id after sending.
        return message;
    }

    private static String file(String name, int size) throws Exception {
        // A file of size zero bytes in the app cache, named as given; the size sets what the file
        // screen shows.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /** Taps the chat's title bar search icon and opens the screen it starts. */
    private static Activity openSearch(Activity chat) {
        ((TitleBarLayout) chat.findViewById(R.id.chat_title_bar)).getRightIcon().performClick();
        // The search screen is taken from the next started intent and built.
        return startNext();
    }

    private static Activity startNext() {
        // Consumes the next intent recorded on the application and builds its activity.
        return startNext(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity startNext(Intent intent) {
        try {
            // The activity class comes from the intent's component name; an unknown class fails
            // the test.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the screen lay itself out (the frames of a short moment). */
    private static void settle() {
        // Advances the main looper clock by 100 ms so pending layout and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A user's fling to the end of the list; the list stops there. Tells whether it fetched a page. */
    private static boolean scrollToBottom(RecyclerView list) {
        // Array so the anonymous observer can set the flag.
        boolean[] fetched = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Any adapter change after the scroll counts as a fetched page.
                fetched[0] = true;
            }
        });
        // Settling first gives the list its layout, so the smooth scroll has rows to move through.
        settle();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Three seconds of looper time cover the scroll and any page load it triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return fetched[0];
    }

    /**
     * Every row's subtitle, lower-cased, must contain the keyword, which callers pass in lower
     * case.
     */
    private static void assertRowsHold(RecyclerView list, String keyword) {
        SearchMsgAdapter adapter = (SearchMsgAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String subTitle = adapter.getDataSource().get(i).getSubTitle();
            assertTrue(subTitle, subTitle.toLowerCase().contains(keyword));
        }
    }
}
