/*
 * Covers the wallet's own screen. The balance is reached through login and the profile tab and
 * refreshed when shown again. A pay password is set on its web page before recharge or withdrawal
 * can open. Alipay is bound through an auth page and unbound only after confirming. The
 * customer-service, information and payment-protocol entries each open their page.
 */
package com.tencent.qcloud.tim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.RechargeActivity;
import com.tencent.qcloud.tim.demo.alipay.WithdrawalActivity;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tim.demo.profile.MyWalletActivity;
import com.tencent.qcloud.tim.demo.profile.RealNameAuthedActivity;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WalletTest extends WalletTestBase {

    @Test
    public void balanceShownFromProfileTabAndRefreshedOnReturn() throws Exception {
        verifiedUser("13800000011", null);
        recharged(50);
        // Clearing the cached user makes the launcher show the login screen.
        UserInfo.getInstance().cleanUserInfo();
        Activity login = startLauncher();
        type(login, R.id.login_phone_et, "13800000011");
        type(login, R.id.login_pwd_et, "abc123");
        ((CheckBox) login.findViewById(R.id.login_protocol_cb)).setChecked(true);
        login.findViewById(R.id.login_btn_tv).performClick();
        waitUntil(login::isFinishing);
        Activity main = next(login, MainActivity.class);
        click(main, R.id.main_tab_profile);
        waitUntil(() -> main.findViewById(R.id.profile_wallet_iv).isShown());
        click(main, R.id.profile_wallet_iv);
        ActivityController<MyWalletActivity> c = open(main, MyWalletActivity.class);
        MyWalletActivity w = c.get();
        waitUntil(() -> text(w, R.id.wallet_total_money_tv).equals("50.0"));
        assertEquals("可用余额 50.0　冻结金额 0.0", text(w, R.id.wallet_available_tv));

        // The recharge is made while the wallet is open; reshow then refetches 50 + 30 = 80.0.
        recharged(30);
        reshow(c);
        waitUntil(() -> text(w, R.id.wallet_total_money_tv).equals("80.0"));
        assertEquals("可用余额 80.0　冻结金额 0.0", text(w, R.id.wallet_available_tv));
    }

    @Test
    public void payPasswordSetOnItsPageOpensRechargeAndWithdraw() throws Exception {
        verifiedUser("13800000012", null);
        MyWalletActivity w = wallet().get();
        // Without a pay password, the recharge button only shows a toast and opens the
        // pay-password page.
        assertEquals("请先设置支付密码", toast(w, R.id.btn_recharge_iv));
        waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        WebActivity page = next(w, WebActivity.class);
        String url = url(page);
        assertTrue(url, url.contains("/h5/pay_password?ticket="));

        // A mismatched confirmation: the page answers fail, the web screen says why and gives up.
        String end = submitPage(url, "ticket", query(url, "ticket"), "password", "123456", "confirm", "654321");
        webGoesTo(page, end);
        assertEquals("两次输入的支付密码不一致", latestToast());
        // The page reports the mismatch, and the web screen closes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        back(w, page);
        click(w, R.id.btn_withdraw_iv);
        // Withdrawal is blocked the same way.
        assertEquals("请先设置支付密码", latestToast());
        waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        page = next(w, WebActivity.class);

        url = url(page);
        end = submitPage(url, "ticket", query(url, "ticket"), "password", "123456", "confirm", "123456");
        webGoesTo(page, end);
        // A matching confirmation closes the page; recharge and withdrawal then open their
        // screens.
        assertTrue(page.isFinishing());
        back(w, page);
        click(w, R.id.btn_recharge_iv);
        next(w, RechargeActivity.class);
        click(w, R.id.btn_withdraw_iv);
        next(w, WithdrawalActivity.class);
    }

    @Test
    public void alipayBoundThroughItsAuthPageAndUnboundAfterConfirm() throws Exception {
        verifiedUser("13800000013", null);
        MyWalletActivity w = wallet().get();
        assertEquals("支付宝绑定", text(w, R.id.bind_or_unbind_alipay_tv));
        click(w, R.id.bind_or_unbind_alipay_ll);
        WebActivity auth = next(w, WebActivity.class);
        // The bind button opens Alipay's auth page inside the app.
        assertTrue(url(auth).startsWith("https://authweb.alipay.com/auth?"));
        // Stands in for Alipay's page, which answers with the auth code.
        webGoesTo(auth, "https://auth.example/h5/result?status=success&auth_code=AC42");
        back(w, auth);
        waitToast("支付宝绑定成功");
        assertEquals("支付宝解绑", text(w, R.id.bind_or_unbind_alipay_tv));
        // A newly built wallet also shows the unbind label, so the bound state outlasts the first
        // screen.
        assertEquals("支付宝解绑", text(wallet().get(), R.id.bind_or_unbind_alipay_tv));

        click(w, R.id.bind_or_unbind_alipay_ll);
        answerDialog(false);
        // Cancelling the confirm dialog keeps the binding.
        assertTrue(UserInfo.getInstance().isAlipayBind());
        click(w, R.id.bind_or_unbind_alipay_ll);
        answerDialog(true);
        waitToast("支付宝解绑成功");
        assertEquals("支付宝绑定", text(w, R.id.bind_or_unbind_alipay_tv));
        assertFalse(UserInfo.getInstance().isAlipayBind());
    }

    @Test
    public void protocolCustomerServiceAndInformationOpenTheirPages() throws Exception {
        verifiedUser("13800000014", "123456");
        MyWalletActivity w = wallet().get();
        click(w, R.id.wallet_customer_tv);
        TUIC2CChatActivity chat = next(w, TUIC2CChatActivity.class);
        // The customer-service chat is opened with the current user's custom id.
        assertEquals(UserInfo.getInstance().getCustomId(), chat.getIntent().getStringExtra("chatId"));
        // The chat's view tree holds a title reading customer service.
        assertTrue(describe(chat.getWindow().getDecorView()).contains(": 客服"));
        click(w, R.id.wallet_information_ll);
        next(w, RealNameAuthedActivity.class);

        click(w, R.id.btn_recharge_iv);
        RechargeActivity recharge = next(w, RechargeActivity.class);
        click(recharge, R.id.pay_protocol_tv);
        // Recharge and withdrawal both link to the same protocol page.
        assertTrue(url(next(recharge, WebActivity.class)).endsWith("/payProtocol.html"));
        click(w, R.id.btn_withdraw_iv);
        WithdrawalActivity withdraw = next(w, WithdrawalActivity.class);
        click(withdraw, R.id.withdraw_protocol_tv);
        assertTrue(url(next(withdraw, WebActivity.class)).endsWith("/payProtocol.html"));
    }
}
