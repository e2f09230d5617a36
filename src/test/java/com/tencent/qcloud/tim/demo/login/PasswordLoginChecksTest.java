package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 1's input checks and server errors, and job 8: a stored auto-login user starts signed in. */
public class PasswordLoginChecksTest extends LoginTestBase {

    @Test
    public void emptyFieldsAndUntickedAgreementSendNothingWrongPasswordShowsServerMessage() throws Exception {
        register(PHONE, "abc123");
        UserInfo.getInstance().cleanUserInfo();
        Activity login = startLauncher();
        type(login, R.id.login_phone_et, "");
        click(login, R.id.login_btn_tv);
        assertEquals("请输入手机号", latestToast());
        type(login, R.id.login_phone_et, PHONE);
        click(login, R.id.login_btn_tv);
        assertEquals("请输入密码", latestToast());
        type(login, R.id.login_pwd_et, "abc123");
        click(login, R.id.login_btn_tv);
        // The fields are right: had a request gone out, it would answer with a toast and the main screen.
        Thread.sleep(1000);
        assertEquals("请先同意隐私政策和服务协议", latestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());

        tick(login, R.id.login_protocol_cb);
        type(login, R.id.login_pwd_et, "abc124");
        click(login, R.id.login_btn_tv);
        waitUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("密码错误", latestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedAutoLoginUserStartsSignedInOnMainScreen() throws Exception {
        String userId = register(PHONE, "abc123");
        UserInfo.getInstance().setAutoLogin(true);
        // A new start reads the stored user back.
        ReflectionHelpers.setStaticField(UserInfo.class, "sUserInfo", null);
        Activity launcher = startLauncher();
        assertMainOpened(launcher, userId);
    }
}
