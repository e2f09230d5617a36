package com.tencent.qcloud.tim.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.v2.IMServer;
import com.tencent.qcloud.tim.demo.login.GetCaptchaRequest;
import com.tencent.qcloud.tim.demo.login.GetImgCaptchaRequest;
import com.tencent.qcloud.tim.demo.login.LoginRequest;
import com.tencent.qcloud.tim.demo.login.RegistRequest;
import com.tencent.qcloud.tim.demo.login.SendMsgData;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;
import com.tencent.qcloud.tuikit.timcommon.util.ToolUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in (started in this process on
 * loopback, its URL handed to the app through the backend.url setting) and the IM stand-in. Each
 * test starts from empty stand-ins and no stored account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("backend.url", "http://127.0.0.1:" + BackendServer.start(0));
    }

    @Before
    public void resetStandIns() {
        IMServer.reset();
        BackendServer.reset();
        ReflectionHelpers.setStaticField(UserInfo.class, "sUserInfo", null);
        TIMCommonConstants.IS_SHOW_TRANSFER = false;
    }

    /**
     * Registers an account through the app's own requests (image captcha, SMS code, register), logs
     * in with it (which stores the account) and returns its IM user ID.
     */
    protected static String register(String phone, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final boolean[] shown = new boolean[1];
        new GetImgCaptchaRequest(context).schedule(false, new RequestListener<byte[]>() {
            @Override
            public void onSuccess(byte[] png) {
                shown[0] = true;
            }

            @Override
            public void onFailed(Throwable e) {
                throw new AssertionError(e);
            }
        });
        waitUntil(() -> shown[0]);
        String captcha = BackendServer.captchaCode(ToolUtil.getDeviceId());
        SendMsgData sent = new GetCaptchaRequest(context, phone, 1, "86", captcha).execute(true);
        new RegistRequest(context, phone, password, BackendServer.lastSmsCode(phone), "86",
                sent.getData().getMessageId()).execute(true);
        new LoginRequest(context, "", phone, password, LoginRequest.TYPE_PWD, "86", "").execute(true);
        return UserInfo.getInstance().getUserId();
    }

    /** The launcher activity of the manifest, started the way Android starts it. */
    protected static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of a screen, one line per view: its id and its text or hint. */
    protected static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            CharSequence text = tv.getText().length() > 0 || tv.getHint() == null ? tv.getText() : tv.getHint();
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
