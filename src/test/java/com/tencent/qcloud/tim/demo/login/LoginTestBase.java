package com.tencent.qcloud.tim.demo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tim.demo.utils.SelectAreaUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ToolUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendServer;

/** Screen-driving helpers shared by the login tests. */
abstract class LoginTestBase extends AppTestBase {
    static final String PHONE = "13800000002";

    /** The area list singleton outlives a test; each test starts as a new process would. */
    @Before
    public void forgetAreaList() {
        ReflectionHelpers.setStaticField(SelectAreaUtil.class, "mInstance", null);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void tick(Activity a, int id) {
        ((CheckBox) a.findViewById(id)).setChecked(true);
    }

    /** Waits for the next screen the activity starts and creates it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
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
