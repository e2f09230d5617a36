package com.tencent.qcloud.tim.demo.standin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.alipay.OrderRechargeRequest;
import com.tencent.qcloud.tim.demo.login.LoginRequest;
import com.tencent.qcloud.tim.demo.profile.BindCardRequest;
import com.tencent.qcloud.tim.demo.profile.GetAddCardInfoRequest;
import com.tencent.qcloud.tim.demo.profile.AddCardInfo;
import com.tencent.qcloud.tim.demo.profile.GetCardListRequest;
import com.tencent.qcloud.tim.demo.profile.SetPayPwdRequest;
import com.tencent.qcloud.tim.demo.profile.UserAuthenticationRequest;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.BaseRequest;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestException;

import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/** Helpers that drive the app's own request classes against the backend stand-in. */
abstract class RequestTestBase extends AppTestBase {
    static final String PAY_PWD = "123456";

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The RequestException (server code and message, through CodeChecker) the request ends in. */
    static RequestException error(BaseRequest<?> request, boolean post) {
        try {
            request.execute(post);
        } catch (RequestException e) {
            return e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("request succeeded");
        return null;
    }

    /** Logs in by password (the stored token switches to this account). */
    static void login(String phone, String password) throws Exception {
        new LoginRequest(ctx(), "", phone, password, LoginRequest.TYPE_PWD, "86", "").execute(true);
    }

    /** Real-name verification, then the pay password set on the page SetPayPwdRequest opens. */
    static void verifyAndSetPayPwd(String phone) throws Exception {
        new UserAuthenticationRequest(ctx(), "11010519491231002X", "张三", "", phone).execute(true);
        String page = new SetPayPwdRequest(ctx()).execute(true);
        String ticket = page.substring(page.indexOf("ticket=") + 7);
        assertTrue(submitPage(page, "ticket", ticket, "password", PAY_PWD, "confirm", PAY_PWD)
                .endsWith("status=success"));
    }

    /** An Alipay recharge the outside billing service then reports paid. */
    static void rechargePaid(double amount) throws Exception {
        BackendServer.payOrder(new OrderRechargeRequest(ctx(), amount, "", 1).execute(true).outThreadNo);
    }

    /** Binds a card with the SMS code the bank "sent" to mobile; returns its linkId. */
    static String addCard(String number, String mobile) throws Exception {
        AddCardInfo info = new GetAddCardInfoRequest(ctx(), number, mobile).execute(true);
        new BindCardRequest(ctx(), info.authSn, info.requestNo, BackendServer.lastSmsCode(mobile)).execute(true);
        return new GetCardListRequest(ctx()).execute(false).get(0).linkId;
    }
}
