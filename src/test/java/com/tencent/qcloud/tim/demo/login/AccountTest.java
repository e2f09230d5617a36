/*
 * Runs the register and forgotten-password screens, reached from the login screen, against
 * BackendServer. The SMS code it issued is read with lastSmsCode, and the picture code is entered
 * through enterImgCaptcha. Each test checks the form's own checks and the end result: a signed-in
 * main screen, or a password that only works after the reset.
 */
package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

/** Job 3 (register) and job 4 (reset a forgotten login password), from the login screen. */
public class AccountTest extends LoginTestBase {

    @Test
    public void registerLogsTheNewAccountInToMainScreen() throws Exception {
        Activity login = startLauncher();
        click(login, R.id.login_regist_tv);
        Activity reg = next(login, RegisterActivity.class);
        type(reg, R.id.register_phone_et, PHONE);
        enterImgCaptcha(reg, R.id.register_img_captcha_iv, R.id.register_img_captcha_et);
        click(reg, R.id.register_btn_captcha_tv);
        // The send button turning disabled marks the code as requested, so lastSmsCode has one to
        // read.
        waitUntil(() -> !reg.findViewById(R.id.register_btn_captcha_tv).isEnabled());
        type(reg, R.id.register_captcha_et, BackendServer.lastSmsCode(PHONE));
        type(reg, R.id.register_pwd_et, "abc123");
        click(reg, R.id.register_btn_tv);
        // Without the agreement ticked, registering stops at this toast.
        assertEquals("请先同意隐私政策和服务协议", latestToast());
        tick(reg, R.id.register_protocol_cb);
        click(reg, R.id.register_btn_tv);
        waitUntil(reg::isFinishing);
        assertTrue(ShadowToast.showedToast("注册成功"));
        Intent main = assertMainOpened(reg, UserInfo.getInstance().getUserId());
        // The main screen starts with FLAG_ACTIVITY_CLEAR_TASK, so the register and login screens
        // are not left behind it.
        assertNotEquals(0, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void resetPasswordThenNewOneLogsInAndOldOneFails() throws Exception {
        String userId = register(PHONE, "abc123");
        // Forget the user that register left signed in, so the launcher stops at the login screen.
        UserInfo.getInstance().cleanUserInfo();
        Activity login = startLauncher();
        click(login, R.id.login_forget_pwd_tv);
        Activity reset = next(login, ForgetPwdActivity.class);
        // The reset screen shows the registered number without it being typed.
        assertEquals(PHONE, ((TextView) reset.findViewById(R.id.reset_pwd_phone_tv)).getText().toString());
        enterImgCaptcha(reset, R.id.reset_pwd_img_captcha_iv, R.id.reset_pwd_img_captcha_et);
        click(reset, R.id.reset_pwd_btn_captcha_tv);
        waitUntil(() -> !reset.findViewById(R.id.reset_pwd_btn_captcha_tv).isEnabled());
        type(reset, R.id.reset_pwd_captcha_et, BackendServer.lastSmsCode(PHONE));
        type(reset, R.id.reset_pwd_first_et, "new456");
        click(reset, R.id.reset_pwd_btn_tv);
        // The checks run in order: an empty confirmation first, then a mismatch (new457 against
        // new456), and then the matching pair succeeds.
        assertEquals("请输入确认密码", latestToast());
        type(reset, R.id.reset_pwd_second_et, "new457");
        click(reset, R.id.reset_pwd_btn_tv);
        assertEquals("两次密码输入不一致，请重新输入", latestToast());
        type(reset, R.id.reset_pwd_second_et, "new456");
        click(reset, R.id.reset_pwd_btn_tv);
        waitUntil(reset::isFinishing);
        assertEquals("修改成功", latestToast());

        type(login, R.id.login_phone_et, PHONE);
        type(login, R.id.login_pwd_et, "abc123");
        tick(login, R.id.login_protocol_cb);
        click(login, R.id.login_btn_tv);
        // The old password now gets the server's wrong-password toast, and the login screen stays
        // open.
        waitUntil(() -> "密码错误".equals(latestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.login_pwd_et, "new456");
        click(login, R.id.login_btn_tv);
        // The new password signs in as the same user id.
        assertMainOpened(login, userId);
    }
}
