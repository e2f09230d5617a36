/*
 * Checks the monthly bill screen for one user whose bills all fall in the current month: 21
 * recharges of 10 and one withdrawal of 100. It checks the month's income and expense totals and
 * the first page of 20 rows. Scrolling to the bottom loads the next page, including a retry after
 * a failed connection. Picking the previous month shows the empty view.
 */
package com.tencent.qcloud.tim.demo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.WithdrawalRequest;
import com.tencent.qcloud.tim.demo.profile.BillingActivity;
import com.tencent.qcloud.tim.demo.profile.GetCardListRequest;
import com.tencent.qcloud.tim.demo.profile.MyWalletActivity;
import com.tencent.qcloud.tuikit.timcommon.server.util.UrlManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class BillingTest extends WalletTestBase {

    @Test
    public void monthBillsPagedWithTotalsAndOtherMonthPicked() throws Exception {
        verifiedUser("13800000031", "123456");
        card("6222021234567890");
        // 21 × 10 = 210 income, one bill more than a 20-row page, so the withdrawal and one
        // recharge spill onto a second page.
        for (int i = 0; i < 21; i++) {
            recharged(10);
        }
        // Withdraws 100 to the first bound card, then confirms it on its payment page with the pay
        // password.
        String pay = new WithdrawalRequest(app(), 100, new GetCardListRequest(app()).execute(false).get(0).linkId).execute(true);
        submitPage(pay, "no", query(pay, "no"), "password", "123456");

        MyWalletActivity w = wallet().get();
        click(w, R.id.wallet_bill_tv);
        BillingActivity b = next(w, BillingActivity.class);
        waitUntil(() -> text(b, R.id.billing_total_value_tv).startsWith("收入"));
        assertEquals("收入 ￥210.0　支出 ￥100.0", text(b, R.id.billing_total_value_tv));
        assertEquals(20, bills(b).getCount());
        // Newest first, so the withdrawal heads the list.
        assertEquals("提现 -100.0", bill(b, 0));
        assertEquals("充值 +10.0", bill(b, 1));

        // The user scrolls to the bottom of the list: the next page is added.
        ListView list = b.findViewById(R.id.listview);
        // The list's scroll listener is read from a private AbsListView field so scrolling can be
        // simulated directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // A first try that cannot connect is told, and the next scroll asks for that page again.
        String[] urls = ReflectionHelpers.getStaticField(UrlManager.class, "sBaseUrls");
        // Port 1 on loopback refuses the connection, so the next page request fails; the saved
        // URLs are restored right after.
        ReflectionHelpers.setStaticField(UrlManager.class, "sBaseUrls", new String[] {"http://127.0.0.1:1"});
        // First visible 0 with 21 of 21 rows visible means the bottom has been reached; the idle
        // scroll state that follows triggers the load.
        scroll.onScroll(list, 0, 21, 21);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> String.valueOf(latestToast()).contains("127.0.0.1:1"));
        ReflectionHelpers.setStaticField(UrlManager.class, "sBaseUrls", urls);
        scroll.onScroll(list, 0, 21, 21);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 20 + the remaining 2 = 22 once the second page arrives.
        waitUntil(() -> bills(b).getCount() == 22);

        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        click(b, R.id.billing_select_date_iv);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.billing_year_np)).setValue(last.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.billing_month_np)).setValue(last.get(Calendar.MONTH) + 1);
        picker.findViewById(R.id.confirm_btn_tv).performClick();
        assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月", text(b, R.id.billing_current_date_tv));
        waitUntil(() -> text(b, R.id.billing_total_value_tv).equals("收入 ￥0.0　支出 ￥0.0"));
        // With no bills for that month, the empty view replaces the list.
        assertTrue(b.findViewById(R.id.tv_empty).isShown());
        assertFalse(list.isShown());
    }
}
