/*
 * Drives person-to-person transfers end to end through the chat screens of two accounts, A and B.
 * chatOfA gives A a funded balance and opens the chat with B. pickTransfer and pay send the
 * transfer through the notice dialog and the web payment page. Each test then switches the login
 * to B to accept or return the money, and back to A to check the result. Because every screen
 * loads its data asynchronously, the helpers wait on visible text before asserting. All expected
 * balances follow from A's 100.0 starting balance.
 */
package com.tencent.qcloud.tim.demo.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.OrderRechargeRequest;
import com.tencent.qcloud.tim.demo.chat.ChatTestBase;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tim.demo.profile.BillingActivity;
import com.tencent.qcloud.tim.demo.profile.MyWalletActivity;
import com.tencent.qcloud.tim.demo.profile.UserAuthenticationRequest;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendServer;

/** Issue 10: A sends B money through their chat; B accepts or returns it. */
public class TransferTest extends ChatTestBase {
    /**
     * Phone numbers that serve as the two accounts' logins; login(A) and login(B) switch which
     * user the app is signed in as.
     */
    private static final String A = "13800000001", B = "13800000002";

    @Test
    public void transferFromAIsAcceptedByBAndMovesTheMoney() throws Exception {
        Activity chat = chatOfA();
        TransferActivity t = pickTransfer(chat);
        assertEquals("B", text(t, R.id.transfer_user_name_tv));
        // The password matches the pay password that chatOfA set for A, so the payment goes
        // through.
        pay(t, "30", "饭钱", "123456");
        // A paid transfer closes the transfer screen by itself.
        assertTrue(t.isFinishing());
        back(chat, t);
        // The bubble joins the amount, printed as a double (30 becomes 30.0), and the note with a
        // newline.
        assertEquals("30.0\n饭钱", bubbleText(chat, 0));

        MainActivity main = login(B);
        // The conversation row reads name, last-message summary and unread count; B has not opened
        // the chat yet, so the count is 1.
        assertEquals("用户0001\n[转账]请收款\n1", conversation(main, 0));
        chat = openConversation(main, 0);
        assertEquals("30.0\n饭钱", bubbleText(chat, 0));
        TransferDetailActivity d = detail(chat);
        // The transfer's status is fetched after the screen opens, so the test polls instead of
        // asserting at once.
        waitUntil(() -> text(d, R.id.transfer_detail_info_tv).equals("待你收款"));
        assertEquals("30.0", text(d, R.id.transfer_detail_amount_tv));
        d.findViewById(R.id.transfer_detail_receive_btn_tv).performClick();
        waitUntil(() -> text(d, R.id.transfer_detail_info_tv).equals("你已收款，资金已存入口袋"));
        d.findViewById(R.id.transfer_detail_wallet_tv).performClick();
        // peekNextStartedActivity leaves the intent queued, so open(d) on the next line can still
        // start the wallet from it.
        assertEquals(MyWalletActivity.class.getName(), shadowOf(d).peekNextStartedActivity().getComponent().getClassName());
        // B started with nothing, so the balance is just the 30.0 received, with a single bill.
        assertWallet(open(d), "30.0", "收款-用户0001 +30.0");
        back(chat, d);
        assertEquals("30.0\n已收款", bubbleText(chat, 0));
        // The received icon sits on the left because, for B, the transfer is an incoming message.
        assertIcon(chat, R.id.transfer_left_icon_iv, R.drawable.ic_transfer_received);

        main = login(A);
        // Unread count 0: the status update does not count as unread for A.
        assertEquals("用户0002\n[转账]已被接收\n0", conversation(main, 0));
        chat = openConversation(main, 0);
        assertEquals("30.0\n已被接收", bubbleText(chat, 0));
        assertIcon(chat, R.id.transfer_right_icon_iv, R.drawable.ic_transfer_received);
        // 100.0 - 30 = 70.0; bills are newest first, so the transfer out comes before the
        // recharge.
        assertWallet(Robolectric.buildActivity(MyWalletActivity.class).setup().get(), "70.0",
                "转账-用户0002 -30.0", "充值 +100.0");
    }

    @Test
    public void returnedTransferGoesBackToA() throws Exception {
        Activity chat = chatOfA();
        TransferActivity t = pickTransfer(chat);
        // With no note the note dialog is skipped, and the bubble shows a default caption in place
        // of the note.
        pay(t, "30", null, "123456");
        back(chat, t);
        assertEquals("30.0\n你发起了一笔转账", bubbleText(chat, 0));

        chat = openConversation(login(B), 0);
        // The receiver sees a different default caption from the sender's.
        assertEquals("30.0\n请收款", bubbleText(chat, 0));
        TransferDetailActivity d = detail(chat);
        // The return option only appears once the detail has loaded a transfer still waiting for
        // B.
        waitUntil(() -> d.findViewById(R.id.transfer_detail_return_ll).isShown());
        d.findViewById(R.id.transfer_detail_return_tv).performClick();
        waitUntil(() -> text(d, R.id.transfer_detail_info_tv).equals("你已退还"));
        assertFalse(d.findViewById(R.id.transfer_detail_receive_btn_tv).isShown());
        back(chat, d);
        assertEquals("30.0\n已退还", bubbleText(chat, 0));
        assertIcon(chat, R.id.transfer_left_icon_iv, R.drawable.ic_transfer_refund);
        // Nothing was kept, so B's wallet shows 0.0 and an empty bill list.
        assertWallet(Robolectric.buildActivity(MyWalletActivity.class).setup().get(), "0.0");

        chat = openConversation(login(A), 0);
        assertEquals("30.0\n已被退还", bubbleText(chat, 0));
        // 70.0 + 30 returned = 100.0, with three bills listed newest first.
        assertWallet(Robolectric.buildActivity(MyWalletActivity.class).setup().get(), "100.0",
                "转账退回-用户0002 +30.0", "转账-用户0002 -30.0", "充值 +100.0");
    }

    @Test
    public void transferThatCannotBePaidStopsAndSendsNothing() throws Exception {
        Activity chat = chatOfA();
        TransferActivity t = pickTransfer(chat);
        ((EditText) t.findViewById(R.id.transfer_amount_et)).setText(".");
        t.findViewById(R.id.transfer_btn_tv).performClick();
        assertEquals("输入格式不正确", latestToast());
        ((EditText) t.findViewById(R.id.transfer_amount_et)).setText("100.5");
        t.findViewById(R.id.transfer_btn_tv).performClick();
        assertEquals("当前余额不足", latestToast());
        // The balance check stops the flow before the notice dialog is shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UserInformationDialog);

        // 654321 is not A's pay password, so the payment page answers with an error.
        pay(t, "50", null, "654321");
        assertEquals("支付密码错误", latestToast());
        assertFalse(t.isFinishing());
        // No transfer message reached the chat.
        assertEquals(0, messages(chat).getAdapter().getItemCount());
    }

    /** A (100.0 in the wallet, pay password 123456) logged in, in the chat with B. */
    private static Activity chatOfA() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register(A, "abc123");
        // Authenticates A with pay password 123456, which later payments must match.
        new UserAuthenticationRequest(app, "11010119900101123X", "张三", "123456", A).execute(true);
        // Creates a 100 recharge order and has the backend mark it paid; this is where A's 100.0
        // comes from.
        BackendServer.payOrder(new OrderRechargeRequest(app, 100, "", 1).execute(true).outThreadNo);
        // register's return value is what chat(1, b) uses to open the conversation with B.
        String b = register(B, "abc123");
        // A logs in after B is registered, so A is the signed-in user when the chat opens.
        login(A);
        // The flag turns on some time after login; the transfer action is used only once it is
        // set.
        waitUntil(() -> TIMCommonConstants.IS_SHOW_TRANSFER);
        return chat(1, b);
    }

    /** The chat's transfer action opens the transfer screen, which shows the available balance. */
    private static TransferActivity pickTransfer(Activity chat) {
        chat.findViewById(R.id.chat_more_btn).performClick();
        chat.findViewById(R.id.chat_transfer_btn).performClick();
        TransferActivity t = started(chat, TransferActivity.class);
        // Waiting for the balance ensures it has loaded before any amount is checked against it.
        waitUntil(() -> text(t, R.id.transfer_available_tv).equals("100.0"));
        return t;
    }

    /** Amount, note, the notice agreed after its countdown, then the payment page with that password. */
    private static void pay(TransferActivity t, String amount, String note, String password) throws Exception {
        ((EditText) t.findViewById(R.id.transfer_amount_et)).setText(amount);
        if (note != null) {
            t.findViewById(R.id.transfer_add_note_tv).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.dialog_common_view_input_edit)).setText(note);
            // The right button confirms the note.
            input.findViewById(R.id.dialog_common_view_button_right).performClick();
        }
        t.findViewById(R.id.transfer_btn_tv).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The agree button is enabled only after the notice's countdown; idling the main looper 11
        // seconds lets that time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TextView agree = notice.findViewById(R.id.dialog_user_information_agree_btn);
        assertTrue(agree.isEnabled());
        agree.performClick();
        WebActivity page = started(t, WebActivity.class);
        String url = page.getIntent().getStringExtra("url");
        // The order number is everything after "no=" in the URL (for "...?no=X" this yields "X").
        // It is submitted with the password, and the web screen is then led to the page's answer.
        webGoesTo(page, submitPage(url, "no", url.substring(url.indexOf("no=") + 3), "password", password));
        back(t, page);
    }

    /** B taps the transfer bubble; the details open. */
    private static TransferDetailActivity detail(Activity chat) {
        // Position 0 is the newest bubble; tapping its content frame opens the details.
        bubble(chat, 0).itemView.findViewById(R.id.msg_content_fl).performClick();
        return started(chat, TransferDetailActivity.class);
    }

    /** The screen of that class that the given one started for a result (earlier starts are passed over). */
    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        // A one-element array lets the lambda store the intent, because lambdas may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            // Each poll takes one started-for-result intent off the queue, so starts of other
            // classes are dropped until one matches.
            ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
            next[0] = i == null ? null : i.intent;
            return next[0] != null && cls.getName().equals(next[0].getComponent().getClassName());
        });
        // Building the screen from the matched intent carries its extras into the new activity.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** The wallet shows the balance, and its bill list the bills (newest first). */
    private static void assertWallet(Activity wallet, String balance, String... bills) {
        waitUntil(() -> text(wallet, R.id.wallet_total_money_tv).equals(balance));
        wallet.findViewById(R.id.wallet_bill_tv).performClick();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        ListView list = billing.findViewById(R.id.listview);
        // The list's adapter wraps the bills with header and footer views; the wrapped adapter
        // counts bill rows only.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil(() -> rows.getCount() == bills.length);
        for (int i = 0; i < bills.length; i++) {
            View row = rows.getView(i, null, null);
            // Each expected bill string is the row's title and amount joined by one space.
            assertEquals(bills[i], text(row, R.id.item_title_tv) + " " + text(row, R.id.item_amount_tv));
        }
    }

    private static void assertIcon(Activity chat, int view, int drawable) {
        ImageView icon = bubble(chat, 0).itemView.findViewById(view);
        // Compares the resource id the icon's drawable was inflated from.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        // Throws if the id is missing from the screen or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
