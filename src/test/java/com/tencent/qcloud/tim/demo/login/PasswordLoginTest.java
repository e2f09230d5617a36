/*
 * Registers an account and clears the stored user, then signs in from the login screen with phone
 * and password. It checks that the main screen opens for that user with auto-login turned on.
 */
package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;

import org.junit.Test;

public class PasswordLoginTest extends AppTestBase {

    @Test
    public void passwordLoginOpensMainScreen() throws Exception {
        String userId = register("13800000001", "abc123");
        // Clears the user that register left signed in, so the launcher shows the login screen.
        UserInfo.getInstance().cleanUserInfo();
        Activity login = startLauncher();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.login_protocol_cb)).setChecked(true);
        login.findViewById(R.id.login_btn_tv).performClick();
        // The login answers asynchronously, so the test waits for the screen to finish before
        // reading what it started.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, V2TIMManager.getInstance().getLoginUser());
        // A password login stores auto-login, so a later start can sign in without the form.
        assertTrue(UserInfo.getInstance().isAutoLogin());
    }
}
