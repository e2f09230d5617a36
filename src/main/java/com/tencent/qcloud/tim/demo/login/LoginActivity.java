/*
 * Shows a password login screen that checks the phone, password and agreement checkbox, sends a
 * password login request on a background executor, and on success signs into the IM SDK before
 * opening the main screen. The UserInfo singleton drives both the prefilled phone field and
 * auto-login: once an IM login succeeds the auto-login flag is set, so a later onCreate goes
 * straight to the IM login. Area selection, password visibility and the agreement links only
 * change local view state or start other activities. A GetUrlByLoop runnable is started on its own
 * thread at creation, and its flag is cleared on destroy.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.DemoApplication;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.TIMAppService;
import com.tencent.qcloud.tim.demo.bean.AreaCodeEntity;
import com.tencent.qcloud.tim.demo.config.AppConfig;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tim.demo.utils.AdvancedTextLinkUtils;
import com.tencent.qcloud.tim.demo.utils.DemoLog;
import com.tencent.qcloud.tim.demo.utils.SelectAreaUtil;
import com.tencent.qcloud.tim.demo.utils.TUIUtils;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestException;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for each view registered in initActivity, and onClick dispatches on
 * the view id; the agreement links use their own lambdas instead.
 */
public class LoginActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText            mAccountEt;
    private EditText            mPwdEt;
    private TextView            mForgetPwdTv;
    private TextView            mRegistTv;
    private ImageView           mEyeIv;
    private TextView            mLoginTv;
    private CheckBox            mProtocolCb;
    private TextView            mAgreementTv;
    private TextView            mCaptchaLoginTv;
    private TextView            mAlipayLoginTv;
    /**
     * Runnable started on its own thread in initActivity, kept so onDestroy can clear its isLoop
     * flag.
     */
    private GetUrlByLoop        mUrlLoop;
    private TextView            mSelectAreaTv;
    /**
     * True while the password is shown as plain text; it starts false to match the masked input.
     */
    private boolean             mShowEye          = false;
    /**
     * Area chosen in the selection dialog; it stays null until a non-null item is picked, and
     * while null doLogin falls back to area code 86.
     */
    private AreaCodeEntity      mSelectItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    private void initActivity() {
        setContentView(R.layout.login_activity);
        mAccountEt = findViewById(R.id.login_phone_et);
        mPwdEt = findViewById(R.id.login_pwd_et);
        mForgetPwdTv = findViewById(R.id.login_forget_pwd_tv);
        mRegistTv = findViewById(R.id.login_regist_tv);
        mEyeIv = findViewById(R.id.login_pwd_eye_iv);
        mLoginTv = findViewById(R.id.login_btn_tv);
        mProtocolCb = findViewById(R.id.login_protocol_cb);
        mAgreementTv = findViewById(R.id.login_agreement_tv);
        mCaptchaLoginTv = findViewById(R.id.login_captcha_tv);
        mAlipayLoginTv = findViewById(R.id.login_alipay_tv);
        mSelectAreaTv = findViewById(R.id.login_area_select_tv);
        mForgetPwdTv.setOnClickListener(this);
        mRegistTv.setOnClickListener(this);
        mEyeIv.setOnClickListener(this);
        mLoginTv.setOnClickListener(this);
        mCaptchaLoginTv.setOnClickListener(this);
        mAlipayLoginTv.setOnClickListener(this);
        mSelectAreaTv.setOnClickListener(this);
        // 本地缓存手机号
        String phone = UserInfo.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            mAccountEt.setText(phone);
        }

        setupAgreementText(this, mAgreementTv);

        // Area list loading is triggered at creation, before any tap can open
        // showSelectAreaDialog.
        SelectAreaUtil.getInstance(this).loadData();
        new Thread(mUrlLoop = new GetUrlByLoop()).start();
        // A stored auto-login user goes straight to the IM login and the main screen.
        if (UserInfo.getInstance().isAutoLogin()) {
            // Runs after the views and listeners are set, so if the IM login fails the user stays
            // on a working form.
            loginSuccess(UserInfo.getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUrlLoop is assigned only in initActivity, which onCreate always calls, so it is
        // non-null here; clearing isLoop is the only signal this screen gives that runnable.
        mUrlLoop.isLoop = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget_pwd_tv:
                forgetPwd();
                break;
            case R.id.login_regist_tv:
                register();
                break;
            case R.id.login_captcha_tv:
                gotoCaptchaLogin();
                break;
            case R.id.login_alipay_tv:
                gotoAlipayLogin();
                break;
            case R.id.login_pwd_eye_iv:
                setEyeVisible();
                break;
            case R.id.login_btn_tv:
                doLogin();
                break;
            case R.id.login_area_select_tv:
                showSelectAreaDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the agreement sentence with the service-agreement and privacy-policy phrases made
     * clickable in blue, each opening its web page. The map is keyed by phrase text, so if both
     * strings were equal the second listener would replace the first.
     */
    public void setupAgreementText(Context context, TextView textView) {
        String originalText = context.getString(R.string.login_agreement);
        String serviceAgreement =
            context.getString(
                com.tencent.qcloud.tim.demo.R.string.jing_chat_service_agreement);
        String privacyPolicy =
            context.getString(com.tencent.qcloud.tim.demo.R.string.jing_chat_privacy_policy);
        Map<String, View.OnClickListener> clickableTexts = new HashMap<>();
        clickableTexts.put(serviceAgreement, v -> gotoServiceProtocol());
        clickableTexts.put(privacyPolicy, v -> gotoPrivateProtocol());
        AdvancedTextLinkUtils.setDynamicClickableText(
            textView, originalText, clickableTexts, Color.BLUE);
    }

    private void showSelectAreaDialog() {
        SelectAreaUtil.getInstance(this)
            .showSelectDialog(
                this,
                new SelectAreaUtil.SelectAreaListener() {
                    @Override
                    public void onSelect(AreaCodeEntity item) {
                        // A null selection is ignored and keeps the previous label and
                        // mSelectItem. For an item with areaCode 44 the label becomes "+44", and
                        // doLogin later sends "44".
                        if (item != null) {
                            mSelectAreaTv.setText("+" + item.areaCode);
                            mSelectItem = item;
                        }
                    }
                });
    }

    private void forgetPwd() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void gotoCaptchaLogin() {
        Intent intent = new Intent(this, LoginCaptchaActivity.class);
        startActivity(intent);
    }

    private void gotoAlipayLogin() {
    }

    private void setEyeVisible() {
        // From the initial false state the first tap shows the password and switches to the
        // open-eye icon, and the next tap masks it again. Both branches move the selection to the
        // end of the text because replacing the transformation method would otherwise move the
        // cursor.
        if (mShowEye) {
            mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPwdEt.setSelection(mPwdEt.getText().length());
            mEyeIv.setImageResource(R.drawable.app_eye_close);
        } else {
            mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPwdEt.setSelection(mPwdEt.getText().length());
            mEyeIv.setImageResource(R.drawable.app_eye_open);
        }
        mShowEye = !mShowEye;
    }

    private void doLogin() {
        String phone = mAccountEt.getText().toString();
        String psd = mPwdEt.getText().toString();
        // Checks run in the order phone, password, agreement, and the first failure shows its
        // toast and returns, so each tap shows at most one message. Input that is only whitespace
        // passes, since TextUtils.isEmpty tests only for null or zero length.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastLongMessage("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(psd)) {
            ToastUtil.toastLongMessage("请输入密码");
            return;
        }
        if (!mProtocolCb.isChecked()) {
            ToastUtil.toastLongMessage("请先同意隐私政策和服务协议");
            return;
        }
        // Default area code, used when no area was picked in the dialog.
        String areaCode = "86";
        if (mSelectItem != null) {
            areaCode = String.valueOf(mSelectItem.areaCode);
        }
        // The request runs through ThreadUtils.execute with the password login type; the two empty
        // strings are passed as empty for this kind of login.
        ThreadUtils.execute(
            new LoginTask(
                this,
                "",
                phone,
                psd,
                LoginRequest.TYPE_PWD,
                areaCode,
                "",
                new RequestListener<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        ToastUtil.toastLongMessage("登录成功");
                        // Hands the returned user to the IM login. The toast appears before that
                        // login finishes, so it reports only the account login.
                        loginSuccess(userInfo);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Log.e(TAG, "Login failed：" + e.getMessage());
                        ToastUtil.toastLongMessage(e.getMessage());
                        // Clears the stored user info on every failure, before the error code is
                        // checked.
                        UserInfo.getInstance().cleanUserInfo();
                        if (e instanceof RequestException) {
                            int code = ((RequestException) e).getCode();
                            // Only a RequestException with code 1013 redirects to the captcha
                            // login screen; any other failure just leaves the toast showing.
                            if (code == 1013) {
                                gotoCaptchaLogin();
                            }
                        }
                    }
                }));
    }

    private void gotoServiceProtocol() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", getString(R.string.user_protection));
        startActivity(intent);
    }

    private void gotoPrivateProtocol() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", getString(R.string.privacy_protection));
        startActivity(intent);
    }

    private void loginSuccess(final UserInfo userInfo) {
        // Reached from a fresh password login and from auto-login in initActivity, with user data
        // either returned by the request or read from the UserInfo singleton; initBeforeLogin runs
        // before TUILogin.login every time.
        TIMAppService.getInstance().initBeforeLogin(0);
        TUILogin.login(
            DemoApplication.instance(),
            AppConfig.DEMO_SDK_APPID,
            userInfo.getUserId(),
            userInfo.getUserSig(),
            TUIUtils.getLoginConfig(),
            new TUICallback() {
                @Override
                public void onError(final int errorCode, final String errorInfo) {
                    // The toast is posted to the UI thread, while the log call below runs on
                    // whichever thread delivered the callback. The activity is not finished, so
                    // the user can try again.
                    LoginActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toastLongMessage(
                                    getString(R.string.failed_login_tip)
                                        + ", errCode = "
                                        + errorCode
                                        + ", errInfo = "
                                        + errorInfo);
                            }
                        });
                    DemoLog.i(TAG, "imLogin errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                }

                @Override
                public void onSuccess() {
                    // 设置自动登录
                    UserInfo.getInstance().setAutoLogin(true);
                    // 设置为调试登录
                    UserInfo.getInstance().setDebugLogin(true);
                    // The auto-login and debug-login flags are set before the screen changes, so a
                    // later onCreate of this activity goes straight to loginSuccess.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Push registration is requested after MainActivity is started. finish then
                    // removes this screen, so Back does not return to the login form.
                    TIMAppService.getInstance().registerPushManually();
                    finish();
                }
            });
    }
}
