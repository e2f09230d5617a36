package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.qcloud.tim.demo.AppTestBase;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.backend.ProfileBackend;

/** Logs in from the launcher and opens the profile tab; follows the screens a screen starts. */
abstract class ProfileTestBase extends AppTestBase {
    protected static final String PHONE = "13800000008";
    /** The main screen opened by openProfileTab. */
    protected static ActivityController<MainActivity> mainScreen;

    protected static MainActivity openProfileTab() throws Exception {
        return openProfileTab(true);
    }

    /**
     * Registers PHONE, logs in on the launcher's login screen and shows the profile tab once its
     * version check answered walletEnabled.
     */
    protected static MainActivity openProfileTab(boolean walletEnabled) throws Exception {
        ProfileBackend.setVersion(walletEnabled, "1.0.0");
        TIMCommonConstants.IS_SHOW_TRANSFER = !walletEnabled;
        String userId = register(PHONE, "abc123");
        UserInfo.getInstance().cleanUserInfo();
        Activity login = startLauncher();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.login_protocol_cb)).setChecked(true);
        login.findViewById(R.id.login_btn_tv).performClick();
        waitUntil(login::isFinishing);
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        mainScreen.get().findViewById(R.id.main_tab_profile).performClick();
        waitUntil(() -> TIMCommonConstants.IS_SHOW_TRANSFER == walletEnabled);
        assertEquals(userId, UserInfo.getInstance().getUserId());
        return mainScreen.get();
    }

    /** The user leaves the main screen for another one and comes back to it. */
    protected static void backToMain() {
        mainScreen.pause().stop().restart().resume();
        waitUntil(() -> true);
    }

    /** Types a name, an ID number and PHONE into the real-name form. */
    protected static void fillRealName(RealNameAuthActivity form, String name, String idCard) {
        ((EditText) form.findViewById(R.id.auth_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.auth_card_id_et)).setText(idCard);
        ((EditText) form.findViewById(R.id.auth_phone_et)).setText(PHONE);
    }

    /** Clicks the view and returns the activity it started. */
    protected static <T extends Activity> T click(Activity screen, int id, Class<T> cls) {
        screen.findViewById(id).performClick();
        waitUntil(() -> true);
        return next(screen, cls);
    }
}
