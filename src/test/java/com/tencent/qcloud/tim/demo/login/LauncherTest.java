/*
 * Starts the app with no stored user and checks that the launcher lands on the login screen, with
 * the phone, password and login fields shown and the agreement box visible.
 */
package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.R;

import org.junit.Test;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherOpensLoginScreenWithItsFields() throws Exception {
        Activity activity = startLauncher();
        assertEquals(LoginActivity.class, activity.getClass());
        for (int id : new int[] {R.id.login_phone_et, R.id.login_pwd_et, R.id.login_btn_tv}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_protocol_cb).getVisibility());
    }
}
