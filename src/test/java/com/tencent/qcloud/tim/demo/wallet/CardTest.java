/*
 * Covers bank cards in the wallet. Cards are bound from the card manager with an SMS code and
 * removed only after confirming. When several exist, one can be picked for recharge or withdrawal.
 * A card added from the recharge screen becomes a recharge option there. bindWithCode and row are
 * shared with other wallet tests in this package.
 */
package com.tencent.qcloud.tim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.RechargeActivity;
import com.tencent.qcloud.tim.demo.alipay.WithdrawalActivity;
import com.tencent.qcloud.tim.demo.profile.AddCardActivity;
import com.tencent.qcloud.tim.demo.profile.CardManageActivity;
import com.tencent.qcloud.tim.demo.profile.GetCardListRequest;
import com.tencent.qcloud.tim.demo.profile.MyWalletActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendServer;

public class CardTest extends WalletTestBase {

    /** Has the bank send its code for the filled-in form, then binds the card with it. */
    static void bindWithCode(AddCardActivity add) {
        click(add, R.id.add_card_captcha_send_tv);
        // The send button turns disabled once the code request is accepted, so the backend has a
        // code for MOBILE by then.
        waitUntil(() -> !add.findViewById(R.id.add_card_captcha_send_tv).isEnabled());
        // Reads the code the backend last sent to MOBILE, the number typed into the form.
        type(add, R.id.add_card_captcha_et, BackendServer.lastSmsCode(MOBILE));
        click(add, R.id.add_card_bind_btn_tv);
        // A successful bind closes the add-card screen.
        waitUntil(add::isFinishing);
    }

    static String row(ListView list, int position, int id) {
        // Builds a fresh row view for the position through the adapter, whether or not the row is
        // on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void cardAddedWithSmsCodeShowsInList() throws Exception {
        verifiedUser("13800000021", null);
        MyWalletActivity w = wallet().get();
        click(w, R.id.card_management_ll);
        ActivityController<CardManageActivity> c = open(w, CardManageActivity.class);
        ListView list = c.get().findViewById(R.id.card_list_lv);
        click(c.get(), R.id.card_add_btn_tv);
        AddCardActivity add = next(c.get(), AddCardActivity.class);
        GridView banks = add.findViewById(R.id.add_card_list_gv);
        // The bank grid is filled asynchronously.
        waitUntil(() -> banks.getAdapter() != null);
        assertTrue(banks.getAdapter().getCount() > 3);

        // Checks run in order: the card number is asked for before the phone when sending the
        // code, and the name before the code when binding.
        assertEquals("请输入银行卡号", toast(add, R.id.add_card_captcha_send_tv));
        type(add, R.id.add_card_no_et, "6228481234567890");
        assertEquals("请输入手机号", toast(add, R.id.add_card_captcha_send_tv));
        assertEquals("请输入姓名", toast(add, R.id.add_card_bind_btn_tv));
        type(add, R.id.add_card_name_et, "张三");
        type(add, R.id.add_card_phone_et, MOBILE);
        assertEquals("请输入验证码", toast(add, R.id.add_card_bind_btn_tv));
        type(add, R.id.add_card_captcha_et, "000000");
        // A code that was never sent is rejected.
        assertEquals("验证码不正确", toast(add, R.id.add_card_bind_btn_tv));
        bindWithCode(add);
        assertEquals("添加成功", latestToast());

        // Coming back to the card manager reloads its list.
        reshow(c);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("中国农业银行", row(list, 0, R.id.card_item_name_tv));
        // The masked number keeps the first and last four digits.
        assertEquals("6228 **** **** 7890", row(list, 0, R.id.card_item_no_tv));
    }

    @Test
    public void cardUnboundOnlyAfterConfirm() throws Exception {
        verifiedUser("13800000022", null);
        card("6222021234567890");
        MyWalletActivity w = wallet().get();
        click(w, R.id.card_management_ll);
        ListView list = next(w, CardManageActivity.class).findViewById(R.id.card_list_lv);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // One row view is built and its unbind button reused for both taps.
        View unbind = list.getAdapter().getView(0, null, list).findViewById(R.id.card_item_unbind_tv);
        unbind.performClick();
        answerDialog(false);
        // Cancelling leaves the card bound.
        assertEquals(1, list.getAdapter().getCount());
        unbind.performClick();
        answerDialog(true);
        waitToast("解绑成功");
        assertEquals(0, list.getAdapter().getCount());
        // The backend also reports no cards left.
        assertTrue(new GetCardListRequest(app()).execute(false).isEmpty());
    }

    @Test
    public void cardPickedForRechargeAndWithdrawal() throws Exception {
        verifiedUser("13800000023", "123456");
        card("6222021234567890");
        card("6228481234560001");
        MyWalletActivity w = wallet().get();
        click(w, R.id.btn_recharge_iv);
        RechargeActivity r = next(w, RechargeActivity.class);
        // The first bound card is the default choice; the brackets hold its last four digits.
        waitUntil(() -> text(r, R.id.incharge_card_tv).equals("中国工商银行（7890）"));
        pickSecond(r, R.id.incharge_card_switch_tv);
        assertEquals("中国农业银行（0001）", text(r, R.id.incharge_card_tv));

        click(w, R.id.btn_withdraw_iv);
        WithdrawalActivity wd = next(w, WithdrawalActivity.class);
        waitUntil(() -> text(wd, R.id.withdraw_card_tv).equals("中国工商银行（7890）"));
        pickSecond(wd, R.id.withdraw_card_rl);
        assertEquals("中国农业银行（0001）", text(wd, R.id.withdraw_card_tv));
    }

    @Test
    public void cardAddedFromRechargeIsOfferedThere() throws Exception {
        verifiedUser("13800000024", "123456");
        MyWalletActivity w = wallet().get();
        click(w, R.id.btn_recharge_iv);
        RechargeActivity r = next(w, RechargeActivity.class);
        // With no card bound, the card payment option is hidden.
        assertFalse(r.findViewById(R.id.incharge_pay_type_card_ll).isShown());
        click(r, R.id.incharge_add_card_ll);
        AddCardActivity add = next(r, AddCardActivity.class);
        type(add, R.id.add_card_name_et, "张三");
        type(add, R.id.add_card_no_et, "6216611234567890");
        type(add, R.id.add_card_phone_et, MOBILE);
        bindWithCode(add);
        back(r, add);
        // The option appears once the recharge screen is shown again after the card is added.
        waitUntil(() -> r.findViewById(R.id.incharge_pay_type_card_ll).isShown());
        assertEquals("中国银行（7890）", text(r, R.id.incharge_card_tv));
    }
}
