package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.util.ToolUtil;


import standin.backend.BackendServer;

/** Screen-driving helpers shared by the login tests. */
abstract class LoginTestBase extends AppTestBase {
    static final String PHONE = "13800000002";

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void tick(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    /** Waits for the captcha picture and types the code it shows. */
    static void enterImgCaptcha(Activity a, int imageId, int fieldId) {
        ImageView image = a.findViewById(imageId);
        waitUntil(() -> image.getDrawable() != null);
        type(a, fieldId, BackendServer.captchaCode(ToolUtil.getDeviceId()));
    }

    /** The screen finishes into the main screen with the IM signed in as userId; returns that intent. */
    static Intent assertMainOpened(Activity from, String userId) {
        waitUntil(from::isFinishing);
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotEquals(null, userId);
        assertEquals(userId, V2TIMManager.getInstance().getLoginUser());
        return main;
    }
}
