/*
 * Runs the sign-up screen, which first loads an image captcha so that the user can ask for an SMS
 * code. The phone number and image captcha go out in a GetCaptchaRequest. On success the screen
 * keeps the returned messageId and starts a 60-second countdown on the resend button. Registering
 * sends the phone, password, SMS code, area code and that messageId. A success chains into
 * LoginTask and then TUILogin, and ends by opening MainActivity in a new, cleared task. The chosen
 * area (mSelectItem), messageId and the countdown state are shared fields that these steps read
 * and write across separate callbacks.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    private TextView          mAgreementTv;
    private EditText          mAccountEt;
    private EditText          mPwdEt;
    private ImageView         mEyeIv;
    private EditText          mCaptchaEt;
    private TextView          mBtnCaptchaTv;
    private TextView          mRegisterTv;
    /**
     * Seconds left on the resend button; it starts at DEFAULT_CAPTCHA_COUNT and is restored to it
     * when the countdown reaches zero.
     */
    private int               mSendCodeCount = DEFAULT_CAPTCHA_COUNT;
    private SendCodeTimerTask mTimerTask;
    private Timer             mTimer;
    /**
     * True while the password is shown in plain text; setEyeVisible flips it after applying the
     * opposite mode.
     */
    private boolean           mShowEye       = false;
    private CheckBox          mProtocolCb;
    private TextView          mSelectAreaTv;
    private EditText          mImgCaptchaEt;
    private ImageView         mImgCaptchaIv;
    /**
     * Null until the area dialog returns an item; while null, every request falls back to area
     * code "86".
     */
    private AreaCodeEntity    mSelectItem;
    private static final int  DEFAULT_CAPTCHA_COUNT = 60;

    /**
     * Empty until a captcha send returns a messageId; doRegister passes whatever value is held, so
     * it is still empty if no code was sent.
     */
    private String messageId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    private void initActivity() {
        setContentView(R.layout.register_activity);
        mAgreementTv = findViewById(R.id.register_agreement_tv);
        mAccountEt = findViewById(R.id.register_phone_et);
        mPwdEt = findViewById(R.id.register_pwd_et);
        mEyeIv = findViewById(R.id.register_pwd_eye_iv);
        mCaptchaEt = findViewById(R.id.register_captcha_et);
        mBtnCaptchaTv = findViewById(R.id.register_btn_captcha_tv);
        mRegisterTv = findViewById(R.id.register_btn_tv);
        mProtocolCb = findViewById(R.id.register_protocol_cb);
        mSelectAreaTv = findViewById(R.id.register_area_select_tv);
        mImgCaptchaEt = findViewById(R.id.register_img_captcha_et);
        mImgCaptchaIv = findViewById(R.id.register_img_captcha_iv);

        mEyeIv.setOnClickListener(this);
        mBtnCaptchaTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mSelectAreaTv.setOnClickListener(this);
        mImgCaptchaIv.setOnClickListener(this);

        setupAgreementText(this, mAgreementTv);
        // The SMS code request needs the image captcha text, so a picture is fetched as soon as
        // the screen opens.
        getImgCaptcha();
    }


    public void setupAgreementText(Context context, TextView tvAgreement) {
        String fullText = context.getString(R.string.register_agreement);
        String userAgreementText = context.getString(R.string.jing_chat_service_agreement);
        String privacyPolicyText = context.getString(R.string.jing_chat_privacy_policy);
        Map<String, View.OnClickListener> linkMap = new HashMap<>();
        linkMap.put(userAgreementText, view -> gotoServiceProtocol());
        linkMap.put(privacyPolicyText, view -> gotoPrivateProtocol());
        // Each key of linkMap is matched inside fullText and turned into a blue clickable span
        // that opens the matching protocol page.
        AdvancedTextLinkUtils.setDynamicClickableText(tvAgreement, fullText, linkMap,Color.BLUE);
    }

    private void setEyeVisible() {
        if (mShowEye) {
            // Currently plain, so switch back to masked dots and the closed-eye icon.
            mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end after the transformation method changes.
            mPwdEt.setSelection(mPwdEt.getText().length());
            mEyeIv.setImageResource(R.drawable.app_eye_close);
        } else {
            mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPwdEt.setSelection(mPwdEt.getText().length());
            mEyeIv.setImageResource(R.drawable.app_eye_open);
        }
        mShowEye = !mShowEye;
    }

    private void getImgCaptcha() {
        GetImgCaptchaRequest getImgCaptchaRequest = new GetImgCaptchaRequest(this);
        getImgCaptchaRequest.schedule(false,new RequestListener<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                // The response body holds the raw image bytes, which are decoded straight into the
                // captcha ImageView.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mImgCaptchaIv.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(Throwable t) {
                // No retry on failure; tapping the image (see onClick) asks for a new one.
                ToastUtil.toastLongMessage(t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_pwd_eye_iv:
                setEyeVisible();
                break;
            case R.id.register_btn_captcha_tv:
                sendCaptcha();
                break;
            case R.id.register_btn_tv:
                doRegister();
                break;
            case R.id.register_area_select_tv:
                showSelectAreaDialog();
                break;
            case R.id.register_img_captcha_iv:
                // Tapping the captcha picture fetches a fresh one.
                getImgCaptcha();
                break;
            default:
                break;
        }
    }
    private void showSelectAreaDialog() {
        SelectAreaUtil.getInstance(this).showSelectDialog(this, new SelectAreaUtil.SelectAreaListener() {
            @Override
            public void onSelect(AreaCodeEntity item) {
                // A null selection is ignored, so the previous area and label stay in place.
                if(item != null) {
                    mSelectAreaTv.setText("+" + item.areaCode);
                    mSelectItem = item;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels the countdown so the Timer thread stops posting UI updates to a destroyed
        // activity.
        stopTimer();
        super.onDestroy();
    }

    private void sendCaptcha() {
        String phone = mAccountEt.getText().toString();
        String imgCaptcha = mImgCaptchaEt.getText().toString();
        // Both the phone number and the image captcha must be non-empty before the request is
        // sent; the first missing one shows a toast and stops.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastLongMessage("请输入手机号");
            return;
        }

        if(TextUtils.isEmpty(imgCaptcha)){
            ToastUtil.toastLongMessage("请输入图形验证码");
            return;
        }

        String areaCode = "86";
        if(mSelectItem != null) {
            areaCode = String.valueOf(mSelectItem.areaCode);
        }
        GetCaptchaRequest captchaRequest = new GetCaptchaRequest(this,phone,GetCaptchaRequest.TYPE_REGISTER, areaCode,imgCaptcha);
        captchaRequest.schedule(true,new RequestListener<SendMsgData>() {
            @Override
            public void onSuccess(SendMsgData data) {
                // messageId is replaced only when the response carries one; otherwise the earlier
                // value stays. The countdown starts either way.
                if(data.getData() != null) {
                    if (data.getData().getMessageId() != null) {
                        messageId = data.getData().getMessageId();
                    }
                }
                startTimer();
            }

            @Override
            public void onFailed(Throwable t) {
                Log.e(TAG, "Get captcha failed：" + t.getMessage());
                ToastUtil.toastLongMessage(t.getMessage());
            }
        });
    }

    private void doRegister(){
        String phone = mAccountEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String captcha = mCaptchaEt.getText().toString();

        // Checks run in order (phone, password, SMS code, agreement checkbox), and the first
        // failure shows its toast and returns without a request.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastLongMessage("请输入手机号");
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            ToastUtil.toastLongMessage("请输入密码");
            return;
        }
        if(TextUtils.isEmpty(captcha)){
            ToastUtil.toastLongMessage("请输入验证码");
            return;
        }

        if(!mProtocolCb.isChecked()){
            ToastUtil.toastLongMessage("请先同意隐私政策和服务协议");
            return;
        }
        String areaCode = "86";
        if(mSelectItem != null) {
            areaCode = String.valueOf(mSelectItem.areaCode);
        }
        RegistRequest registRequest = new RegistRequest(this,phone,pwd,captcha,areaCode,messageId);
        registRequest.schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
               // Signs in with the same phone and password just registered; the success toast is
               // shown right after the login is queued, not after it finishes.
               login(phone,pwd);
               ToastUtil.toastLongMessage("注册成功");
            }

            @Override
            public void onFailed(Throwable t) {
                Log.e(TAG, "Register failed：" + t.getMessage());
                ToastUtil.toastLongMessage(t.getMessage());
                // A fresh image captcha is loaded after a failed registration, so the user starts
                // the next attempt with a new picture.
                getImgCaptcha();
            }
        });
    }

    private void login(String account, String pwd){
        String areaCode = "86";
        if(mSelectItem != null){
            areaCode = String.valueOf(mSelectItem.areaCode);
        }
        // LoginTask runs on a worker thread via ThreadUtils and performs a password login
        // (TYPE_PWD) with the same area-code fallback as the other requests.
        ThreadUtils.execute(new LoginTask(RegisterActivity.this,"",account,pwd,LoginRequest.TYPE_PWD,areaCode,"",new RequestListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                ToastUtil.toastLongMessage("登录成功");
                loginSuccess(data);
            }

            @Override
            public void onFailed(Throwable t) {
                Log.e(TAG, "Login failed：" + t.getMessage());
                ToastUtil.toastLongMessage(t.getMessage());
                // Clears any partly stored user data so a failed login leaves no stale session.
                UserInfo.getInstance().cleanUserInfo();
                getImgCaptcha();
            }
        }));
    }

    private void loginSuccess(UserInfo data){
        TIMAppService.getInstance().initBeforeLogin(0);
        // Uses the userId and userSig returned by LoginTask to sign in to the IM SDK; only this
        // second login reaching onSuccess leaves the screen.
        TUILogin.login(DemoApplication.instance(), AppConfig.DEMO_SDK_APPID, data.getUserId(), data.getUserSig(), TUIUtils.getLoginConfig(),
                new TUICallback() {
                    @Override
                    public void onError(final int errorCode, final String errorInfo) {
                        // The error toast is posted through runOnUiThread, while the log line
                        // below runs on the callback's own thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toastLongMessage(getString(R.string.failed_login_tip) + ", errCode = " + errorCode
                                        + ", errInfo = " + errorInfo);
                            }
                        });
                        DemoLog.i(TAG, "imLogin errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                    }

                    @Override
                    public void onSuccess() {
                        // Sets both flags on the shared UserInfo after the IM login succeeds.
                        UserInfo.getInstance().setAutoLogin(true);
                        UserInfo.getInstance().setDebugLogin(true);
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        // Clears the LoginActivity underneath too, so Back does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // Push registration is triggered only after the IM login has succeeded.
                        TIMAppService.getInstance().registerPushManually();
                        // Also finishes this activity, so it does not stay in the back stack.
                        finish();
                    }
                });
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


    /**
     * Runs on the Timer's background thread, so each tick is handed to the UI thread before any
     * view is touched.
     */
    private class SendCodeTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new CountdownRunnable());
        }
    }

    // Counts down the resend button once per second and re-enables it at zero.
    class CountdownRunnable implements Runnable {

        @Override
        public void run() {
            // Trace with 60: the first tick disables the button, shows 60 and leaves 59. The
            // following ticks show 59 down to 1. At the 61st tick, about 60 s in, the count is 0,
            // so the button text is reset, the button is enabled, the count goes back to 60 and
            // the timer stops.
            if (mSendCodeCount == 0) {
                mBtnCaptchaTv.setText(getString(R.string.app_register_resend_code));
                mBtnCaptchaTv.setEnabled(true);
                mSendCodeCount = DEFAULT_CAPTCHA_COUNT;
                stopTimer();
            } else if (mSendCodeCount == DEFAULT_CAPTCHA_COUNT){
                mBtnCaptchaTv.setEnabled(false);
                mBtnCaptchaTv.setText(getString(R.string.app_register_check_code_time, "" + mSendCodeCount));
                --mSendCodeCount;
            } else {
                mBtnCaptchaTv.setText(getString(R.string.app_register_check_code_time, "" + mSendCodeCount));
                --mSendCodeCount;
            }
        }
    }

    private void startTimer() {
        // Cancels any running countdown first, so two Timers never decrement mSendCodeCount at
        // once.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new SendCodeTimerTask();
        // Zero delay makes the first tick immediate, and later ticks follow every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Both references are cancelled and nulled, so a second call, such as from onDestroy after the
     * countdown ended, does nothing.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
