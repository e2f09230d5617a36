/*
 * Overrides the stored device id, so a correct password login is treated as the first login on
 * this device and sent to the SMS login screen. There the picture code refreshes on a tap, and the
 * send button refuses to send without a picture code. Once a code is sent, the button counts down
 * from 60 seconds and comes back as 重新获取 at zero. The SMS code from BackendServer then signs the
 * user in.
 */
package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendServer;

/** Job 2, reached the way job 1 hands over: a password login from a new device answers 1013. */
public class SmsLoginTest extends LoginTestBase {

    @Test
    public void newDeviceGoesToSmsLoginWhichOpensMainScreen() throws Exception {
        String userId = register(PHONE, "abc123");
        UserInfo.getInstance().cleanUserInfo();
        // commit() writes the new device id synchronously, so the launcher reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("timcommon_device", Context.MODE_PRIVATE)
                .edit().putString("device_id", "another-device").commit();
        Activity login = startLauncher();
        type(login, R.id.login_phone_et, PHONE);
        type(login, R.id.login_pwd_et, "abc123");
        tick(login, R.id.login_protocol_cb);
        click(login, R.id.login_btn_tv);
        Activity sms = next(login, LoginCaptchaActivity.class);
        // The login screen stays open under the SMS screen.
        assertEquals("当前设备首次登录，请使用短信验证码登录", latestToast());
        assertFalse(login.isFinishing());

        ImageView picture = sms.findViewById(R.id.login_img_captcha_iv);
        waitUntil(() -> picture.getDrawable() != null);
        Drawable first = picture.getDrawable();
        picture.performClick();
        // A tap loads a new picture, which is a different Drawable object.
        waitUntil(() -> picture.getDrawable() != first);
        TextView send = sms.findViewById(R.id.login_captcha_send_tv);
        send.performClick();
        // Sending without a picture code is refused with this toast.
        assertEquals("请输入图形验证码", latestToast());
        type(sms, R.id.login_captcha_phone_et, PHONE);
        enterImgCaptcha(sms, R.id.login_img_captcha_iv, R.id.login_img_captcha_et);
        send.performClick();
        waitUntil(() -> !send.isEnabled());
        // The countdown starts at 60 and ticks once a second, down to 59 first.
        assertEquals("60秒后重新获取", send.getText().toString());
        waitUntil(() -> "59秒后重新获取".equals(send.getText().toString()));
        // Skip to the countdown's last second rather than wait a minute.
        ReflectionHelpers.setField(sms, "mSendCodeCount", 0);
        waitUntil(send::isEnabled);
        assertEquals("重新获取", send.getText().toString());

        type(sms, R.id.login_captcha_et, BackendServer.lastSmsCode(PHONE));
        tick(sms, R.id.login_captcha_protocol_cb);
        click(sms, R.id.login_captcha_login_btn_tv);
        Intent main = assertMainOpened(sms, userId);
        // As after registering, the main screen starts with CLEAR_TASK, and auto-login is stored.
        assertNotEquals(0, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(UserInfo.getInstance().isAutoLogin());
    }
}
