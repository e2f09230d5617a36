package com.tencent.qcloud.tim.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.demo.login.GetCaptchaRequest;
import com.tencent.qcloud.tim.demo.login.GetImgCaptchaRequest;
import com.tencent.qcloud.tim.demo.login.LoginRequest;
import com.tencent.qcloud.tim.demo.login.RegistRequest;
import com.tencent.qcloud.tim.demo.utils.SelectAreaUtil;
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
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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
        ReflectionHelpers.setStaticField(SelectAreaUtil.class, "mInstance", null);
        Glide.tearDown();
    }

    /**
     * Registers an account through the app's own requests (image captcha, SMS code, register), logs
     * in with it (which stores the account) and returns its IM user ID.
     */
    protected static String register(String phone, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String messageId = smsMessageId(phone, 1);
        new RegistRequest(context, phone, password, BackendServer.lastSmsCode(phone), "86",
                messageId).execute(true);
        new LoginRequest(context, "", phone, password, LoginRequest.TYPE_PWD, "86", "").execute(true);
        return UserInfo.getInstance().getUserId();
    }

    /** Shows an image captcha as the app does, then requests an SMS code of that type; returns the messageId. */
    protected static String smsMessageId(String phone, int type) throws Exception {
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
        return new GetCaptchaRequest(context, phone, type, "86", captcha).execute(true).getData().getMessageId();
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

    /** Waits for the next screen the activity starts, checks its class and creates it as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The finished screen's result goes to the one that started it. */
    protected static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Does a stand-in page's part: posts its form and returns the address the page ends on. */
    protected static String submitPage(String pageUrl, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        String action = pageUrl.substring(0, pageUrl.indexOf('?'));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(action).post(form.build()).build()).execute()) {
            return r.request().url().toString();
        }
    }

    /** The web screen is sent to the address, as the page's redirect would send it. */
    protected static void webGoesTo(Activity web, String url) {
        WebView view = web.findViewById(com.tencent.qcloud.tuikit.timcommon.R.id.webView);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** What an IM call hands its callback; an error fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T> T im(Consumer<V2TIMValueCallback<T>> call) {
        Object[] out = new Object[1];
        call.accept(new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T t) {
                out[0] = t;
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(code + " " + desc);
            }
        });
        return (T) out[0];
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
