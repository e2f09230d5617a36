/*
 * Drives the app's request classes end to end against BackendServer. Each test registers fresh
 * phone numbers and checks answers that can only come from its own earlier requests: profile and
 * password reset, captcha and SMS login, pay password and cards, monthly billing pages, recharge,
 * withdrawal, transfers, and goods, notices, version checks and uploads. The helpers share one
 * piece of state, the token held in UserInfo, and each login switches it, so the order of logins
 * inside a test decides which account every later request acts for. BackendServer.lastSmsCode and
 * payOrder read SMS codes and mark orders paid from outside the app's requests.
 */
package com.tencent.qcloud.tim.demo.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.qcloud.tim.demo.alipay.OrderInfo;
import com.tencent.qcloud.tim.demo.alipay.OrderRechargeRequest;
import com.tencent.qcloud.tim.demo.alipay.WithdrawalRequest;
import com.tencent.qcloud.tim.demo.bean.BalanceInfo;
import com.tencent.qcloud.tim.demo.bean.BillingEntity;
import com.tencent.qcloud.tim.demo.bean.BillingItemInfo;
import com.tencent.qcloud.tim.demo.bean.TransferDetailInfo;
import com.tencent.qcloud.tim.demo.login.ForgetPwdRequest;
import com.tencent.qcloud.tim.demo.login.GetAreaCodeListRequest;
import com.tencent.qcloud.tim.demo.login.GetCaptchaRequest;
import com.tencent.qcloud.tim.demo.login.GetUserInfoRequest;
import com.tencent.qcloud.tim.demo.login.LoginRequest;
import com.tencent.qcloud.tim.demo.profile.AlipayBindRequest;
import com.tencent.qcloud.tim.demo.profile.AlipayUnbindRequest;
import com.tencent.qcloud.tim.demo.profile.CardInfo;
import com.tencent.qcloud.tim.demo.profile.GetBalanceInfoRequest;
import com.tencent.qcloud.tim.demo.profile.GetBankListRequest;
import com.tencent.qcloud.tim.demo.profile.GetBillingRecordRequest;
import com.tencent.qcloud.tim.demo.profile.GetCardListRequest;
import com.tencent.qcloud.tim.demo.profile.GetGoodsListRequest;
import com.tencent.qcloud.tim.demo.profile.GoodsInfo;
import com.tencent.qcloud.tim.demo.profile.GetSupplyPicStateRequest;
import com.tencent.qcloud.tim.demo.profile.GetTransferTokenRequest;
import com.tencent.qcloud.tim.demo.profile.ModifyUserInfoRequest;
import com.tencent.qcloud.tim.demo.profile.ResetPayPwdRequest;
import com.tencent.qcloud.tim.demo.profile.SetPayPwdRequest;
import com.tencent.qcloud.tim.demo.profile.SupplyCardPicRequest;
import com.tencent.qcloud.tim.demo.profile.UnbindCardRequest;
import com.tencent.qcloud.tim.demo.profile.UploadIdcardFileRequest;
import com.tencent.qcloud.tim.demo.transfer.TransferConfirmRequest;
import com.tencent.qcloud.tim.demo.transfer.TransferInfo;
import com.tencent.qcloud.tim.demo.transfer.TransferRefundRequest;
import com.tencent.qcloud.tim.demo.transfer.TransferRequest;
import com.tencent.qcloud.tim.demo.version.CheckUpdateRequest;
import com.tencent.qcloud.tim.demo.version.CheckVersionRequest;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.GetNoticeWarningRequest;
import com.tencent.qcloud.tuikit.tuichat.classicui.transfer.GetTransferDetailRequest;
import com.tencent.qcloud.tuikit.tuicontact.presenter.GetUserCodeRequest;
import com.tencent.qcloud.tuikit.tuiconversation.request.GetNoticeRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.BackendServer;

/** The app's request classes against the backend stand-in: answers follow from the earlier requests. */
public class BackendRequestsTest extends RequestTestBase {

    @Test
    public void accountsRegisterLoginProfileAndPasswordReset() throws Exception {
        // The id returned here is compared later with a lookup by phone and with the id stored
        // after the password login.
        String alice = register("13800000011", "abc123");
        // The fields this sets are read back on the next lines as birthday, gender 1, name and
        // slogan; the first argument is left null.
        new ModifyUserInfoRequest(ctx(), null, "1990-01-02", 1, "Alice", "hi").execute(true);
        new AlipayBindRequest(ctx(), "auth-1").execute(true);
        UserInfo me = new GetUserInfoRequest(ctx()).execute(false);
        // All six fields are joined with slashes into one expected string; authentication is still
        // 0 because no real-name verification has run yet.
        assertEquals("Alice/1/hi/1990-01-02/true/0", me.getName() + "/" + me.getGender() + "/" + me.getSlogan()
                + "/" + me.getBirthday() + "/" + me.isAlipayBind() + "/" + me.getAuthentication());
        // Only the slogan is passed, and it contains &, =, # and +, so the next line checks that
        // these characters survive the round trip unchanged.
        new ModifyUserInfoRequest(ctx(), null, null, null, null, "hi & bye=1 #2+3").execute(false);
        assertEquals("hi & bye=1 #2+3", new GetUserInfoRequest(ctx()).execute(false).getSlogan());
        new AlipayUnbindRequest(ctx()).execute(false);
        // The first unbind removed the binding, so a second unbind ends in the server's error
        // message.
        assertEquals("尚未绑定支付宝", error(new AlipayUnbindRequest(ctx()), false).getMessage());
        assertEquals(86, new GetAreaCodeListRequest(ctx()).execute(false).get(0).areaCode);

        // Registering a second account moves the stored token away from the first, yet the lookup
        // by phone on the next line still returns the first account's id.
        register("13800000012", "abc123");
        assertEquals(alice, new GetUserCodeRequest(ctx(), "13800000011").execute(true));
        // Type 2 is also used before the pay-password reset further down; the reset request needs
        // this message id together with the code.
        String messageId = smsMessageId("13800000011", 2);
        new ForgetPwdRequest(ctx(), BackendServer.lastSmsCode("13800000011"), "new456", "13800000011", "86",
                messageId).execute(true);
        // After the reset the old password is rejected with the server's message.
        assertEquals("密码错误", error(new LoginRequest(ctx(), "", "13800000011", "abc123", 0, "86", ""), true).getMessage());
        login("13800000011", "new456");
        assertEquals(alice, UserInfo.getInstance().getUserId());
        // The new password must not show up in any logged message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("new456")));

        // With a token the server does not know, a GET request ends in code 401.
        UserInfo.getInstance().setToken("unknown-token");
        assertEquals(401, error(new GetBalanceInfoRequest(ctx()), false).getCode());
    }

    @Test
    public void captchaAndSmsLoginWithWrongCaptchaAnd1013() throws Exception {
        String userId = register("13800000021", "abc123");
        // A wrong graphic captcha ("x") makes the SMS request fail before any code is sent.
        assertEquals("图形验证码错误", error(new GetCaptchaRequest(ctx(), "13800000021", 0, "86", "x"), true).getMessage());
        // Changing the stored device_id presents the same account from a different device; a
        // password login from it then ends in code 1013.
        ctx().getSharedPreferences("timcommon_device", Context.MODE_PRIVATE).edit().putString("device_id", "phone-2").commit();
        assertEquals(1013, error(new LoginRequest(ctx(), "", "13800000021", "abc123", 0, "86", ""), true).getCode());

        String messageId = smsMessageId("13800000021", 0);
        // The stored user is cleared, so the id checked below can only come from the SMS-code
        // login.
        UserInfo.getInstance().cleanUserInfo();
        // A captcha-type login takes the last SMS code recorded for the phone and its message id
        // in place of a password.
        new LoginRequest(ctx(), BackendServer.lastSmsCode("13800000021"), "13800000021", "", LoginRequest.TYPE_CAPTCHA,
                "86", messageId).execute(true);
        assertEquals(userId, UserInfo.getInstance().getUserId());
        // After the SMS login on the new device, the password login succeeds again; login throws
        // on failure.
        login("13800000021", "abc123");
    }

    @Test
    public void walletBalancePayPasswordAndCards() throws Exception {
        register("13800000031", "abc123");
        // Before real-name verification, opening the pay-password page is refused.
        assertEquals("请先完成实名认证", error(new SetPayPwdRequest(ctx()), true).getMessage());
        verifyAndSetPayPwd("13800000031");
        UserInfo me = new GetUserInfoRequest(ctx()).execute(false);
        // verifyAndSetPayPwd leaves authentication 1, the pay-password flag 1 and the real name it
        // submitted.
        assertEquals("1/1/张三", me.getAuthentication() + "/" + me.getSetPswd() + "/" + me.getRealName());
        BalanceInfo balance = new GetBalanceInfoRequest(ctx()).execute(false);
        // The three balances are summed, so the check passes only if all of them are zero.
        assertEquals(0, balance.balance + balance.availableBalance + balance.frozenBalance, 0);

        String messageId = smsMessageId("13800000031", 2);
        // Resets the pay password to 654321 with the SMS code; the page below then asks for it as
        // the old password.
        new ResetPayPwdRequest(ctx(), BackendServer.lastSmsCode("13800000031"), "654321", "", "13800000031", 1, "86",
                messageId).execute(true);
        String page = new SetPayPwdRequest(ctx()).execute(true);
        // Everything after "ticket=" (7 characters) is taken, so the ticket must be the last
        // parameter: "...?ticket=t9" gives "t9".
        String ticket = page.substring(page.indexOf("ticket=") + 7);
        assertTrue(submitPage(page, "ticket", ticket, "oldPassword", "654321", "password", "111111", "confirm", "111111")
                .endsWith("status=success"));

        // The bank list's first entry is checked by name.
        assertEquals("中国工商银行", new GetBankListRequest(ctx()).execute(false).get(0).bankName);
        String linkId = addCard("6222020000001234", "13900000031");
        CardInfo card = new GetCardListRequest(ctx()).execute(false).get(0);
        // The message argument shows the bank and account number on failure; the number is checked
        // only by its last four digits.
        assertTrue(card.bankName + card.bankAccountNo, card.bankName.equals("中国工商银行") && card.bankAccountNo.endsWith("1234"));
        new UnbindCardRequest(ctx(), linkId).execute(true);
        // The list is empty after the unbind, since only one card was bound.
        assertEquals(0, new GetCardListRequest(ctx()).execute(false).size());
    }

    @Test
    public void billingPagesAMonthWithItsTotals() throws Exception {
        register("13800000041", "abc123");
        rechargePaid(10);
        rechargePaid(20);
        rechargePaid(30.5);
        // The window is the current calendar month: start is day 1 at 00:00:00.000 and end is one
        // millisecond before day 1 of the next month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        long end = c.getTimeInMillis() - 1;
        // Page 1 with a page size of 2.
        BillingEntity page1 = new GetBillingRecordRequest(ctx(), 1, 2, start, end).execute(false);
        // Income is 10 + 20 + 30.5 = 60.5, with no expenditure, and three records at two per page
        // make 2 pages.
        assertEquals("60.5/0.0/1/2/3", page1.income + "/" + page1.expenditure + "/" + page1.pagedData.currPage + "/"
                + page1.pagedData.totalPage + "/" + page1.pagedData.totalCount);
        // Records come newest first, so page 1 starts with the last recharge of 30.5.
        assertEquals(30.5, page1.pagedData.getList().get(0).amount, 0);
        BillingEntity page2 = new GetBillingRecordRequest(ctx(), 2, 2, start, end).execute(false);
        // Page 2 holds only the oldest record, 10.
        assertEquals(10, page2.pagedData.getList().get(0).amount, 0);
        // A one-day window starting right after this month ends holds no records and no income.
        BillingEntity nextMonth = new GetBillingRecordRequest(ctx(), 1, 20, end + 1, end + 86400000L).execute(false);
        assertEquals("0/0.0", nextMonth.pagedData.totalCount + "/" + nextMonth.income);
    }

    @Test
    public void rechargeStaysUnpaidUntilTheBillingServicePays() throws Exception {
        register("13800000051", "abc123");
        OrderInfo order = new OrderRechargeRequest(ctx(), 88.5, "", 1).execute(true);
        // The payment page fetched with a plain OkHttp client shows the order number.
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(order.pageUrl).build()).execute()) {
            assertTrue(page.body().string().contains(order.outThreadNo));
        }
        // Until the order is paid, nothing is credited and no bill exists.
        assertEquals(0, new GetBalanceInfoRequest(ctx()).execute(false).availableBalance, 0);
        assertEquals("", bills());

        // payOrder returns true for the order just created and credits it.
        assertTrue(BackendServer.payOrder(order.outThreadNo));
        assertEquals(88.5, new GetBalanceInfoRequest(ctx()).execute(false).availableBalance, 0);
        assertEquals("+88.5 ", bills());
    }

    @Test
    public void withdrawalFreezesTheAmountOnceConfirmedWithThePayPassword() throws Exception {
        register("13800000061", "abc123");
        verifyAndSetPayPwd("13800000061");
        rechargePaid(300);
        String linkId = addCard("6228480000005678", "13900000061");
        // Withdraws 100 of the 300 to the bound card; the returned page URL carries the withdrawal
        // number after "no=".
        String page = new WithdrawalRequest(ctx(), 100, linkId).execute(true);
        String no = page.substring(page.indexOf("no=") + 3);
        // A wrong pay password ends in status=fail and leaves the available balance at 300.
        assertTrue(submitPage(page, "no", no, "password", "000000").contains("status=fail"));
        assertEquals(300, new GetBalanceInfoRequest(ctx()).execute(false).availableBalance, 0);

        assertTrue(submitPage(page, "no", no, "password", PAY_PWD).endsWith("status=success"));
        BalanceInfo b = new GetBalanceInfoRequest(ctx()).execute(false);
        // After confirmation the total balance stays 300, while 100 moves from available to
        // frozen, leaving 200 available.
        assertEquals("300.0/200.0/100.0", b.balance + "/" + b.availableBalance + "/" + b.frozenBalance);
        // Bills are newest first, and type 1 is shown with a minus sign, so the withdrawal comes
        // before the recharge.
        assertEquals("-100.0 +300.0 ", bills());
    }

    @Test
    public void transferConfirmAndRefundMoveMoneyBetweenBothAccounts() throws Exception {
        // The payee is registered first, so the payer's later register leaves the payer logged in
        // for the transfers.
        String bob = register("13800000072", "abc123");
        String alice = register("13800000071", "abc123");
        verifyAndSetPayPwd("13800000071");
        rechargePaid(100);
        String code1 = pay(30, bob);
        String code2 = pay(20, bob);
        // Two transfers of 30 and 20 leave 50 of the 100 available, so 51 is refused.
        assertEquals("可用余额不足", error(new TransferRequest(ctx(), 51, "", bob,
                new GetTransferTokenRequest(ctx(), 0).execute(false)), true).getMessage());
        // The full class name picks the demo's own detail request, which returns the whole record;
        // the imported tuichat one returns only a state.
        TransferDetailInfo sent = new com.tencent.qcloud.tim.demo.transfer.GetTransferDetailRequest(ctx(), code1).execute(true);
        assertEquals("0/30.0/" + alice + "/" + bob + "/lunch", sent.state + "/" + sent.amount + "/" + sent.fromCode
                + "/" + sent.toCode + "/" + sent.content);

        login("13800000072", "abc123");
        // The payee logged in above confirms the first transfer with a token of type 1; sending
        // used type 0.
        new TransferConfirmRequest(ctx(), code1, new GetTransferTokenRequest(ctx(), 1).execute(false)).execute(true);
        new TransferRefundRequest(ctx(), code2).execute(true);
        // A transfer that has already been received cannot be refunded.
        assertEquals("该转账已收款", error(new TransferRefundRequest(ctx(), code1), true).getMessage());
        // The tuichat detail request returns only the state: 1 for the confirmed transfer, 3 for
        // the refunded one on the next line.
        assertEquals(1, (int) new GetTransferDetailRequest(ctx(), code1).execute(true));
        assertEquals(3, (int) new GetTransferDetailRequest(ctx(), code2).execute(true));
        // The payee receives the 30, and the refunded 20 goes back to the payer.
        assertEquals(30, new GetBalanceInfoRequest(ctx()).execute(false).availableBalance, 0);
        assertEquals("+30.0 ", bills());

        login("13800000071", "abc123");
        // The payer is left with 100 - 30 - 20 + 20 = 70.
        assertEquals(70, new GetBalanceInfoRequest(ctx()).execute(false).availableBalance, 0);
        // Newest first: the refund +20, the two payments -20 and -30, then the recharge +100.
        assertEquals("+20.0 -20.0 -30.0 +100.0 ", bills());
    }

    @Test
    public void goodsNoticesVersionAndUploads() throws Exception {
        register("13800000081", "abc123");
        GoodsInfo goods = new GetGoodsListRequest(ctx()).execute(false).get(0);
        assertEquals("云信定制马克杯 39", goods.title + " " + goods.price);
        assertTrue(new GetNoticeRequest(ctx()).execute(false).content.contains("谨防诈骗"));
        assertTrue(new GetNoticeWarningRequest(ctx()).execute(false).startsWith("温馨提示"));
        assertTrue(new CheckVersionRequest(ctx(), "official", "100", "13800000081").execute(true));
        // Version "100" gets an empty update URL, while "090" below gets a URL ending in .apk.
        assertEquals("", new CheckUpdateRequest(ctx(), "official", "100").execute(true).url);
        assertTrue(new CheckUpdateRequest(ctx(), "official", "090").execute(true).url.endsWith(".apk"));

        File photo = File.createTempFile("idcard", ".jpg");
        // A five-byte file is uploaded twice, once as the front and once as the back photo.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        String front = new UploadIdcardFileRequest(ctx(), photo).execute(true);
        String back = new UploadIdcardFileRequest(ctx(), photo).execute(true);
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(front).build()).execute()) {
            // Fetching the front URL returns the same 5 bytes.
            assertEquals(5, r.body().bytes().length);
        }
        assertEquals(0, (int) new GetSupplyPicStateRequest(ctx()).execute(false));
        // A back URL that no upload produced is rejected.
        assertEquals("请先上传身份证照片", error(new SupplyCardPicRequest(ctx(), "", "", front, "http://x/files/a.jpg"), true)
                .getMessage());
        new SupplyCardPicRequest(ctx(), "", "", front, back).execute(true);
        // After both uploaded URLs are submitted, the state moves from 0 to 1.
        assertEquals(1, (int) new GetSupplyPicStateRequest(ctx()).execute(false));
    }

    /** Sends a transfer to toCode and pays it on its page; returns the transfer code. */
    private static String pay(double amount, String toCode) throws Exception {
        // Every transfer carries the content "lunch", which the transfer detail check above
        // expects.
        TransferInfo t = new TransferRequest(ctx(), amount, "lunch", toCode,
                new GetTransferTokenRequest(ctx(), 0).execute(false)).execute(true);
        // Paying on the transfer page with the transfer code and PAY_PWD is what takes the money
        // from the sender.
        assertTrue(submitPage(t.pageUrl, "no", t.transferCode, "password", PAY_PWD).endsWith("status=success"));
        return t.transferCode;
    }

    /** The logged-in account's bills of the last day, newest first, signed as the bill list shows them. */
    private static String bills() throws Exception {
        // The window runs from 24 hours before now to one minute after, and page 1 of up to 20
        // items covers each test's bills.
        long now = System.currentTimeMillis();
        StringBuilder out = new StringBuilder();
        for (BillingItemInfo b : new GetBillingRecordRequest(ctx(), 1, 20, now - 86400000L, now + 60000)
                .execute(false).pagedData.getList()) {
            // Type 1 is shown as "-" and any other type as "+", and each entry ends with a space,
            // so a 30.0 payment reads "-30.0 ".
            out.append(b.type == 1 ? "-" : "+").append(b.amount).append(' ');
        }
        return out.toString();
    }
}
