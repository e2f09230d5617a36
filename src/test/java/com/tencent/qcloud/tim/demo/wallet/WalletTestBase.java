/*
 * Sets up wallet accounts through the app's own request classes, so each test starts from backend
 * state that is already verified, funded or carded, without going through screens. The UI helpers
 * start screens from the intents an activity left behind, click and then idle the main looper so
 * posted work runs, and read text from views, toasts, dialogs and the bill list. Web pages are
 * read with a direct HTTP GET, and their URLs are taken from a WebActivity's "url" extra.
 */
package com.tencent.qcloud.tim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.OrderRechargeRequest;
import com.tencent.qcloud.tim.demo.login.GetUserInfoRequest;
import com.tencent.qcloud.tim.demo.profile.AddCardInfo;
import com.tencent.qcloud.tim.demo.profile.BindCardRequest;
import com.tencent.qcloud.tim.demo.profile.CardManageActivity;
import com.tencent.qcloud.tim.demo.profile.GetAddCardInfoRequest;
import com.tencent.qcloud.tim.demo.profile.MyWalletActivity;
import com.tencent.qcloud.tim.demo.profile.UserAuthenticationRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.BackendServer;

/** Accounts set up through the app's requests, and the moves a user makes between wallet screens. */
abstract class WalletTestBase extends AppTestBase {
    /**
     * The phone number used for every bank card; card() and bindWithCode read its last SMS code
     * from the backend.
     */
    static final String MOBILE = "13900000000";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers, logs in and passes real-name authentication (with a pay password unless null). */
    static void verifiedUser(String phone, String payPwd) throws Exception {
        register(phone, "abc123");
        // The id number is a fixed prefix plus the phone's digits from the seventh on plus "X", so
        // each test's phone gives its own id. A null payPwd is passed through unchanged.
        new UserAuthenticationRequest(app(), "110101199001" + phone.substring(6) + "X", "张三", payPwd, phone).execute(true);
        // Loads the user's info into the app after authentication.
        new GetUserInfoRequest(app()).execute(false);
    }

    /** A recharge order paid by the outside billing service. */
    static void recharged(double yuan) throws Exception {
        // The new order's outThreadNo identifies it to the backend, which marks it paid.
        BackendServer.payOrder(new OrderRechargeRequest(app(), yuan, "", 1).execute(true).outThreadNo);
    }

    static void card(String number) throws Exception {
        AddCardInfo info = new GetAddCardInfoRequest(app(), number, MOBILE).execute(true);
        // The first request has a code sent to MOBILE; the bind then passes that code along with
        // the request's authSn and requestNo.
        new BindCardRequest(app(), info.authSn, info.requestNo, BackendServer.lastSmsCode(MOBILE)).execute(true);
    }

    static ActivityController<MyWalletActivity> wallet() {
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class).setup();
        // The label starts with the available-balance prefix once the balance has loaded.
        waitUntil(() -> text(c.get(), R.id.wallet_available_tv).startsWith("可用余额"));
        return c;
    }

    /** The user comes back to a screen that another one covered. */
    static void reshow(ActivityController<?> c) {
        // Runs the lifecycle of returning to a covered screen; the screens tested here reload
        // their data on resume.
        c.pause().stop().restart().resume();
    }

    /** Starts the screen that the given one last asked for, as Android does. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Takes the queued intent off the shadow; the assertion fails if another screen was the
        // one last started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Picks the second card on the card page that the button opens. */
    static void pickSecond(Activity screen, int button) {
        click(screen, button);
        CardManageActivity pick = next(screen, CardManageActivity.class);
        ListView list = pick.findViewById(R.id.card_list_lv);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Clicking row 1 picks the second card and closes the picker.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(pick.isFinishing());
        back(screen, pick);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling 3 seconds lets posted and delayed main-thread work run before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static String toast(Activity a, int id) {
        // Resetting first means the toast returned is one raised by this click.
        ShadowToast.reset();
        click(a, id);
        return latestToast();
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses the right (confirm) or left (cancel) button of the latest two-button dialog. */
    static void answerDialog(boolean confirm) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(confirm ? R.id.dialog_common_view_button_right : R.id.dialog_common_view_button_left).performClick();
    }

    /** The bill list of the billing screen, without its load-more footer. */
    static ListAdapter bills(Activity billing) {
        // The wrapped adapter counts bills only, not the load-more footer.
        return ((HeaderViewListAdapter) ((ListView) billing.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
    }

    /** A bill row's title and amount. */
    static String bill(Activity billing, int position) {
        View row = bills(billing).getView(position, null, null);
        return ((TextView) row.findViewById(R.id.item_title_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.item_amount_tv)).getText();
    }

    static String get(String url) throws Exception {
        // A plain GET with a new client, returning the body as text.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    static String query(String url, String name) {
        // Returns the decoded query parameter.
        return Uri.parse(url).getQueryParameter(name);
    }

    static String url(Activity web) {
        return web.getIntent().getStringExtra("url");
    }
}
