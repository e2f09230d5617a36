/*
 * Exercises recharge and withdrawal orders from the wallet. It covers the amount checks and WeChat
 * orders opening an outside page. A card recharge opens an in-app page and counts only once the
 * backend marks it paid. A withdrawal is checked against a minimum and the balance, paid to the
 * picked card after password entry, and then frozen. Balances and bill lists are checked after the
 * wallet is shown again.
 */
package com.tencent.qcloud.tim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.RechargeActivity;
import com.tencent.qcloud.tim.demo.alipay.WithdrawalActivity;
import com.tencent.qcloud.tim.demo.profile.BillingActivity;
import com.tencent.qcloud.tim.demo.profile.GetBalanceInfoRequest;
import com.tencent.qcloud.tim.demo.profile.MyWalletActivity;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.BackendServer;

public class PayTest extends WalletTestBase {

    @Test
    public void rechargeOrderOpensItsPageAndCountsOncePaid() throws Exception {
        verifiedUser("13800000041", "123456");
        card("6222021234567890");
        ActivityController<MyWalletActivity> c = wallet();
        MyWalletActivity w = c.get();
        click(w, R.id.btn_recharge_iv);
        RechargeActivity r = next(w, RechargeActivity.class);
        // An empty amount is rejected first, then a malformed one.
        assertEquals("请输入充值金额", toast(r, R.id.incharge_btn_tv));
        type(r, R.id.incharge_amount_et, ".");
        assertEquals("输入格式不正确", toast(r, R.id.incharge_btn_tv));

        // WeChat and Alipay orders open their page outside the app.
        type(r, R.id.incharge_amount_et, "20");
        click(r, R.id.incharge_pay_type_wx_ll);
        click(r, R.id.incharge_btn_tv);
        // Placing a WeChat order closes the recharge screen and leaves a VIEW intent for the order
        // page.
        waitUntil(r::isFinishing);
        Intent outside = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString().contains("/h5/order?no="));

        click(w, R.id.btn_recharge_iv);
        RechargeActivity byCard = next(w, RechargeActivity.class);
        // The card option appears once the bound card has loaded.
        waitUntil(() -> byCard.findViewById(R.id.incharge_pay_type_card_ll).isShown());
        click(byCard, R.id.incharge_card_select_iv);
        type(byCard, R.id.incharge_amount_et, "50");
        click(byCard, R.id.incharge_btn_tv);
        waitUntil(byCard::isFinishing);
        // A card order opens its page inside the app.
        String order = url(next(byCard, WebActivity.class));
        assertTrue(get(order).contains("等待支付"));
        // The order is unpaid, so the balance is still 0; delta 0 compares the doubles exactly.
        assertEquals(0, new GetBalanceInfoRequest(app()).execute(false).balance, 0);

        // payOrder returns true once the backend accepts the payment.
        assertTrue(BackendServer.payOrder(query(order, "no")));
        reshow(c);
        waitUntil(() -> text(w, R.id.wallet_total_money_tv).equals("50.0"));
        click(w, R.id.wallet_bill_tv);
        BillingActivity b = next(w, BillingActivity.class);
        waitUntil(() -> bills(b).getCount() == 1);
        // One bill only: the unpaid 20 WeChat order is not listed.
        assertEquals("充值 +50.0", bill(b, 0));
    }

    @Test
    public void withdrawalCheckedAgainstBalanceAndPaidToPickedCard() throws Exception {
        verifiedUser("13800000042", "123456");
        card("6222021234567890");
        card("6228481234560001");
        // Gives a balance of 300.
        recharged(300);
        ActivityController<MyWalletActivity> c = wallet();
        MyWalletActivity w = c.get();
        click(w, R.id.btn_withdraw_iv);
        WithdrawalActivity wd = next(w, WithdrawalActivity.class);
        type(wd, R.id.withdraw_amount_et, ".");
        assertEquals("输入格式不正确", toast(wd, R.id.withdraw_btn_tv));
        type(wd, R.id.withdraw_amount_et, "99.5");
        // 99.5 is below the 100 minimum; 300.5 on the next check is above the 300 balance.
        assertEquals("最低提现金额100元", toast(wd, R.id.withdraw_btn_tv));
        type(wd, R.id.withdraw_amount_et, "300.5");
        assertEquals("当前余额不足", toast(wd, R.id.withdraw_btn_tv));
        click(wd, R.id.withdraw_all_tv);
        // Withdraw-all fills in the whole balance.
        assertEquals("300.0", text(wd, R.id.withdraw_amount_et));
        click(wd, R.id.withdraw_info_iv);
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提现说明", shadowOf(rules).getTitle().toString());
        assertTrue(shadowOf(rules).getMessage().toString().contains("最低提现金额为100元"));
        rules.dismiss();

        pickSecond(wd, R.id.withdraw_card_rl);
        type(wd, R.id.withdraw_amount_et, "120");
        click(wd, R.id.withdraw_btn_tv);
        waitUntil(wd::isFinishing);
        WebActivity page = next(wd, WebActivity.class);
        String pay = url(page);
        // The page names the second card's bank, showing the pick reached the order.
        assertTrue(get(pay).contains("提现到银行卡 中国农业银行"));
        webGoesTo(page, submitPage(pay, "no", query(pay, "no"), "password", "123456"));
        // A successful payment page returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        reshow(c);
        // 120 is frozen rather than deducted: 300 - 120 = 180 available while the total stays
        // 300.0.
        waitUntil(() -> text(w, R.id.wallet_available_tv).equals("可用余额 180.0　冻结金额 120.0"));
        assertEquals("300.0", text(w, R.id.wallet_total_money_tv));
        click(w, R.id.wallet_bill_tv);
        BillingActivity b = next(w, BillingActivity.class);
        // Two bills: the 300 recharge and the 120 withdrawal.
        waitUntil(() -> bills(b).getCount() == 2);
        assertEquals("提现 -120.0", bill(b, 0));
    }
}
