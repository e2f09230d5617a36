/*
 * Drives a phone-number login that uses an SMS code. When the screen opens it fetches an image
 * captcha, and tapping the image fetches a new one. The send button checks the phone and
 * image-captcha inputs, asks the server to send an SMS code, keeps the returned messageId and
 * starts a 60-second countdown that disables the button. The login button checks the inputs and
 * runs a LoginTask in the background with that messageId. On success it signs in to TUILogin and
 * opens MainActivity in a fresh task. The countdown is driven by a java.util.Timer whose ticks are
 * posted to the UI thread, and it is stopped when the activity is destroyed.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 验证码登录界面
 */
public class LoginCaptchaActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = "LoginCaptchaActivity";
    private static final int DEFAULT_CAPTCHA_COUNT = 60;

    private EditText mAccountEt;
    private EditText mCaptchaEt;
    private TextView mBtnCaptchaTv;
    private TextView mLoginTv;
    private TextView mAgreementTv;
    private CheckBox mProtocolCb;
    private TextView mSelectAreaTv;
    private EditText mImgCaptchaEt;
    private ImageView mImgCaptchaIv;

    /**
     * Counts down from DEFAULT_CAPTCHA_COUNT to 0. It is set back to the default when a countdown
     * ends, and CountdownRunnable uses that default value to recognise the first tick.
     */
    private int mSendCodeCount = DEFAULT_CAPTCHA_COUNT;

    /**
     * Null until the user picks an entry in the area dialog; sendCaptcha and doLogin then fall
     * back to area code "86".
     */
    private AreaCodeEntity mSelectItem;

    /**
     * mTimer and mTimerTask are created together in startTimer and cleared together in stopTimer,
     * so both are either null or live.
     */
    private Timer mTimer;
    private SendCodeTimerTask mTimerTask;
    /**
     * Filled by a successful SMS send and passed to the login request. If no send has succeeded it
     * stays empty, and the login body then carries an empty messageId.
     */
    private String messageId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    private void initActivity() {
        setContentView(R.layout.login_captcha_activity);

        mAgreementTv = findViewById(R.id.login_agreement_tv);
        mAccountEt = findViewById(R.id.login_captcha_phone_et);
        mCaptchaEt = findViewById(R.id.login_captcha_et);
        mBtnCaptchaTv = findViewById(R.id.login_captcha_send_tv);
        mLoginTv = findViewById(R.id.login_captcha_login_btn_tv);
        mProtocolCb = findViewById(R.id.login_captcha_protocol_cb);
        mSelectAreaTv = findViewById(R.id.login_captcha_area_select_tv);
        mImgCaptchaEt = findViewById(R.id.login_img_captcha_et);
        mImgCaptchaIv = findViewById(R.id.login_img_captcha_iv);

        mBtnCaptchaTv.setOnClickListener(this);
        mLoginTv.setOnClickListener(this);
        mSelectAreaTv.setOnClickListener(this);
        mImgCaptchaIv.setOnClickListener(this);

        // Pre-fills the phone from the stored UserInfo, which LoginRequest.result sets after an
        // earlier successful login.
        String account = UserInfo.getInstance().getPhone();
        if (!TextUtils.isEmpty(account)) {
            mAccountEt.setText(account);
        }

        SelectAreaUtil.getInstance(this).loadData();

        // An image captcha is fetched as soon as the screen opens, because sending an SMS code
        // requires the user to type it.
        getImgCaptcha();
        setupAgreementText(this, mAgreementTv);
    }

    private void getImgCaptcha() {
        new GetImgCaptchaRequest(this).schedule(false, new RequestListener<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                // decodeByteArray returns null if the bytes are not a decodable image, and
                // setImageBitmap(null) then leaves the view empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                mImgCaptchaIv.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_captcha_area_select_tv:
                showSelectAreaDialog();
                break;
            case R.id.login_captcha_send_tv:
                sendCaptcha();
                break;
            case R.id.login_captcha_login_btn_tv:
                doLogin();
                break;
            case R.id.login_img_captcha_iv:
                getImgCaptcha();
                break;
        }
    }

    /**
     * Maps each link label string to its click handler and lets AdvancedTextLinkUtils make those
     * labels clickable, in blue, inside the agreement text.
     */
    public void setupAgreementText(Context context, TextView protocolView) {
        String text = context.getString(R.string.login_agreement);
        String serviceAgreementText = context.getString(R.string.jing_chat_service_agreement);
        String privacyPolicyText = context.getString(R.string.jing_chat_privacy_policy);

        Map<String, View.OnClickListener> dataMap = new HashMap<>();
        dataMap.put(serviceAgreementText, view -> gotoServiceProtocol());
        dataMap.put(privacyPolicyText, view -> gotoPrivateProtocol());
        AdvancedTextLinkUtils.setDynamicClickableText(protocolView, text, dataMap,
                Color.BLUE);
    }

    private void showSelectAreaDialog() {
        SelectAreaUtil.getInstance(this).showSelectDialog(this,
                new SelectAreaUtil.SelectAreaListener() {
                    @Override
                    public void onSelect(AreaCodeEntity item) {
                        if (item != null) {
                            // Shows the chosen code with a leading "+", for example "+852" for an
                            // areaCode of 852. The entry is kept so later requests send its code.
                            mSelectAreaTv.setText("+" + item.areaCode);
                            mSelectItem = item;
                        }
                    }
                });
    }

    /**
     * Validates the phone first and then the image captcha, stopping at the first empty field with
     * a toast, before any request is made.
     */
    private void sendCaptcha() {
        String account = mAccountEt.getText().toString();
        String inputCaptcha = mImgCaptchaEt.getText().toString();
        // 校验
        if (TextUtils.isEmpty(account)) {
            ToastUtil.toastLongMessage("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(inputCaptcha)) {
            ToastUtil.toastLongMessage("请输入图形验证码");
            return;
        }

        // 发送验证码
        String areaCode = "86";
        if (mSelectItem != null) {
            areaCode = String.valueOf(mSelectItem.areaCode);
        }
        // The image captcha the user typed goes with the SMS request. The countdown starts only in
        // onSuccess, so a failed send leaves the button enabled.
        new GetCaptchaRequest(this, account, GetCaptchaRequest.TYPE_LOGIN, areaCode, inputCaptcha).schedule(true,
                new RequestListener<SendMsgData>() {
                    @Override
                    public void onSuccess(SendMsgData result) {
                        // Both data and its messageId are checked for null. If either is missing,
                        // the previous messageId is kept and the countdown still starts.
                        if (result.getData() != null && result.getData().getMessageId() != null) {
                            messageId = result.getData().getMessageId();
                        }
                        startTimer();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Log.e(TAG, "Get captcha failed：" + e.getMessage());
                        ToastUtil.toastLongMessage(e.getMessage());
                    }
                });
    }

    /**
     * Checks the phone, then the SMS code, then the agreement checkbox. The image captcha field is
     * read here but not validated.
     */
    private void doLogin() {
        String account = mAccountEt.getText().toString();
        String captcha = mCaptchaEt.getText().toString();
        String inputCaptcha = mImgCaptchaEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.toastLongMessage("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(captcha)) {
            ToastUtil.toastLongMessage("请输入验证码");
            return;
        } else if (!mProtocolCb.isChecked()) {
            ToastUtil.toastLongMessage("请先同意隐私政策和服务协议");
            return;
        }
        // 登录
        String areaCode = "86";
        if (mSelectItem != null) {
            areaCode = String.valueOf(mSelectItem.areaCode);
        }
        // The login runs on a ThreadUtils worker via LoginTask. The password is empty, so
        // LoginRequest sends the messageId in its place.
        ThreadUtils.execute(new LoginTask(this, captcha, account, "", LoginRequest.TYPE_CAPTCHA, areaCode, messageId,
                new RequestListener<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result) {
                        ToastUtil.toastLongMessage("登录成功");
                        loginSuccess(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Log.e(TAG, "Login failed：" + e.getMessage());
                        ToastUtil.toastLongMessage(e.getMessage());
                        // After a failed login a new image captcha is fetched, so the user has a
                        // new image before sending another code.
                        getImgCaptcha();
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

    private void loginSuccess(UserInfo result) {
        // Called before TUILogin.login. The userId and userSig passed to TUILogin come from the
        // UserInfo returned by the user-info request.
        TIMAppService.getInstance().initBeforeLogin(0);

        TUILogin.login(DemoApplication.instance(), AppConfig.DEMO_SDK_APPID,
                result.getUserId(), result.getUserSig(),
                TUIUtils.getLoginConfig(), new TUICallback() {
                    @Override
                    public void onError(final int errorCode, final String errorInfo) {
                        // The toast is posted through runOnUiThread, so this error path can touch
                        // the UI from whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toastLongMessage(
                                        getString(R.string.failed_login_tip) + ", errCode = " + errorCode + ", errInfo = "
                                                + errorInfo);
                            }
                        });
                        DemoLog.i(TAG, "imLogin errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                    }

                    @Override
                    public void onSuccess() {
                        // Marks the account for automatic login next time before leaving the
                        // screen.
                        UserInfo.getInstance().setAutoLogin(true);
                        UserInfo.getInstance().setDebugLogin(true);
                        Intent intent = new Intent(LoginCaptchaActivity.this, MainActivity.class);
                        // Clears the LoginActivity underneath too, so Back does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        TIMAppService.getInstance().registerPushManually();
                        // Finishes this screen after MainActivity is started and push registration
                        // is requested.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its thread stops posting ticks to views of a destroyed activity.
        stopTimer();
    }

    private void startTimer() {
        // Cancels any running countdown first, so sending again never leaves two timers ticking.
        stopTimer();

        mTimer = new Timer();
        mTimerTask = new SendCodeTimerTask();
        // A delay of 0 makes the first tick run at once, and later ticks follow every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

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

    private class SendCodeTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the view updates are posted to
            // the UI thread.
            runOnUiThread(new CountdownRunnable());
        }
    }

    /**
     * Each tick picks a branch from mSendCodeCount. At 60 it disables the button, shows 60 and
     * drops to 59. Ticks at 59 down to 1 show the number and decrement. The 61st tick, about 60 s
     * after sending, finds 0, re-enables the button, resets to 60 and stops the timer.
     */
    class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            if (mSendCodeCount == 0) {
                mBtnCaptchaTv.setText(getString(R.string.app_register_resend_code));
                mBtnCaptchaTv.setEnabled(true);
                mSendCodeCount = DEFAULT_CAPTCHA_COUNT;
                stopTimer();
            } else if (mSendCodeCount == DEFAULT_CAPTCHA_COUNT) {
                mBtnCaptchaTv.setEnabled(false);
                mBtnCaptchaTv.setText(getString(R.string.app_register_check_code_time, "" + mSendCodeCount));
                mSendCodeCount--;
            } else {
                mBtnCaptchaTv.setText(getString(R.string.app_register_check_code_time, "" + mSendCodeCount));
                mSendCodeCount--;
            }
        }
    }
}
