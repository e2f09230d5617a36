/*
 * Lets the signed-in user reset their payment password using an SMS captcha that is unlocked by an
 * image captcha. onCreate runs initView and then initData, and initData loads the first image
 * captcha. Tapping the send button makes sendCaptcha request the SMS code, keep the returned
 * messageId and start a once-per-second countdown on the button. resetPwd then validates the form
 * and sends a ResetPayPwdRequest carrying that messageId and the area prefix shared with
 * sendCaptcha. The area prefix is "86" unless the area dialog has set mSelectItem.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.AreaCodeEntity;
import com.tencent.qcloud.tim.demo.login.GetCaptchaRequest;
import com.tencent.qcloud.tim.demo.login.GetImgCaptchaRequest;
import com.tencent.qcloud.tim.demo.login.SendMsgData;
import com.tencent.qcloud.tim.demo.utils.SelectAreaUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPayPwdActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = ResetPayPwdActivity.class.getSimpleName();

    /**
     * Length of the resend countdown in timer ticks; with a 1000 ms period one tick is one second.
     */
    private static final int DEFAULT_CAPTCHA_COUNT = 60;
    /**
     * Remaining countdown value, read and written only on the UI thread by CountdownRunnable; it
     * goes back to DEFAULT_CAPTCHA_COUNT when a countdown ends.
     */
    private int mSendCodeCount = DEFAULT_CAPTCHA_COUNT;
    private TitleBarLayout mTitleBarLayout;
    private TextView mPhoneTv;
    private EditText mFirstPwdEt;
    private ImageView mFirstEyeIv;
    private EditText mSecondPwdEt;
    private ImageView mSecondEyeIv;
    private EditText mCaptchaEt;
    private TextView mBtnCaptchaTv;
    private TextView mResetBtnTv;
    private TextView mSelectAreaTv;

    /**
     * Whether each password field currently shows plain text; the eye toggles flip these after
     * switching the field.
     */
    private boolean mFirstShowEye = false;
    private boolean mSecondShowEye = false;
    private EditText mImgCaptchaEt;
    private ImageView mImgCaptchaIv;
    /**
     * Id returned by the SMS captcha request and sent with the reset; it stays empty if no captcha
     * request has succeeded.
     */
    private String messageId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Binds the layout's views and routes every clickable view to this activity's onClick.
     */
    private void initView() {
        setContentView(R.layout.activity_reset_pay_pwd);
        mTitleBarLayout = findViewById(R.id.reset_pwd_title_bar);

        mPhoneTv = findViewById(R.id.reset_pwd_phone_tv);
        mFirstPwdEt = findViewById(R.id.reset_pwd_first_et);
        mFirstEyeIv = findViewById(R.id.reset_pwd_first_eye_iv);
        mSecondPwdEt = findViewById(R.id.reset_pwd_second_et);
        mSecondEyeIv = findViewById(R.id.reset_pwd_second_eye_iv);
        mCaptchaEt = findViewById(R.id.reset_pwd_captcha_et);
        mBtnCaptchaTv = findViewById(R.id.reset_pwd_btn_captcha_tv);
        mResetBtnTv = findViewById(R.id.reset_pwd_btn_tv);
        mSelectAreaTv = findViewById(R.id.reset_pwd_area_select_tv);

        mImgCaptchaEt = findViewById(R.id.reset_pwd_img_captcha_et);
        mImgCaptchaIv = findViewById(R.id.reset_pwd_img_captcha_iv);

        mFirstEyeIv.setOnClickListener(this);
        mSecondEyeIv.setOnClickListener(this);
        mBtnCaptchaTv.setOnClickListener(this);
        mResetBtnTv.setOnClickListener(this);
        mSelectAreaTv.setOnClickListener(this);
        mImgCaptchaIv.setOnClickListener(this);
    }

    /**
     * Fetches image captcha bytes, decodes them with BitmapFactory and shows the result; a failure
     * only shows the error message. Runs on start and whenever the image is tapped.
     */
    private void getImgCaptcha() {
        new GetImgCaptchaRequest(this).schedule(false, new RequestListener<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mImgCaptchaIv.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }

    /**
     * Hides the title bar's right icon and fills the phone field from UserInfo. The field is left
     * as it is when no phone is stored, and sendCaptcha then rejects the empty value.
     */
    private void initData() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("重置支付密码", ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);
        UserInfo userInfo = UserInfo.getInstance();
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            mPhoneTv.setText(userInfo.getPhone());
        }
        getImgCaptcha();
    }

    /**
     * Dispatches by view identity; a view matching none of the branches is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (v == mBtnCaptchaTv) {
            sendCaptcha();
        } else if (v == mFirstEyeIv) {
            setFirstEyeVisible();
        } else if (v == mSecondEyeIv) {
            setSecondEyeVisible();
        } else if (v == mResetBtnTv) {
            resetPwd();
        } else if (v == mSelectAreaTv) {
            showSelectAreaDialog();
        } else if (v == mImgCaptchaIv) {
            getImgCaptcha();
        }
    }

    /**
     * Area chosen in the dialog; null until the first choice, which makes both requests fall back
     * to the "86" prefix.
     */
    private AreaCodeEntity mSelectItem;

    private void showSelectAreaDialog() {
        // A null selection is ignored, so the label and prefix keep their previous value.
        SelectAreaUtil.getInstance(this).showSelectDialog(this, new SelectAreaUtil.SelectAreaListener() {
            @Override
            public void onSelect(AreaCodeEntity item) {
                if (item != null) {
                    mSelectAreaTv.setText("+" + item.areaCode);
                    mSelectItem = item;
                }
            }
        });
    }

    /**
     * Switches between masked and plain text and moves the cursor back to the end of the input so
     * typing continues after the last character.
     */
    private void setFirstEyeVisible() {
        if (mFirstShowEye) {
            mFirstPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mFirstPwdEt.setSelection(mFirstPwdEt.getText().length());
            mFirstEyeIv.setImageResource(R.drawable.app_eye_close);
        } else {
            mFirstPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mFirstPwdEt.setSelection(mFirstPwdEt.getText().length());
            mFirstEyeIv.setImageResource(R.drawable.app_eye_open);
        }
        mFirstShowEye = !mFirstShowEye;
    }

    private void setSecondEyeVisible() {
        if (mSecondShowEye) {
            mSecondPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mSecondPwdEt.setSelection(mSecondPwdEt.getText().length());
            mSecondEyeIv.setImageResource(R.drawable.app_eye_close);
        } else {
            mSecondPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mSecondPwdEt.setSelection(mSecondPwdEt.getText().length());
            mSecondEyeIv.setImageResource(R.drawable.app_eye_open);
        }
        mSecondShowEye = !mSecondShowEye;
    }

    /**
     * Stopping the timer first keeps ticks from being posted to this activity's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    /**
     * Requires a phone and an image captcha before asking for the SMS code; the phone comes from
     * the read-only text view, not from user input.
     */
    private void sendCaptcha() {
        String phone = mPhoneTv.getText().toString();
        String imgCaptcha = mImgCaptchaEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastLongMessage("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(imgCaptcha)) {
            ToastUtil.toastLongMessage("请输入图形验证码");
            return;
        }
        // For example, a selected item with areaCode 1 gives "1", and no selection gives "86".
        String areaPrefix = mSelectItem != null ? String.valueOf(mSelectItem.areaCode) : "86";
        new GetCaptchaRequest(this, phone, GetCaptchaRequest.TYPE_MODIFY_PWD, areaPrefix, imgCaptcha).schedule(true, new RequestListener<SendMsgData>() {
            @Override
            public void onSuccess(SendMsgData data) {
                // The id is kept only when the response carries one, so an earlier messageId
                // survives a response without it.
                if (data.getData() != null && data.getData().getMessageId() != null) {
                    messageId = data.getData().getMessageId();
                }
                // The countdown starts only after a successful send, so the button stays enabled
                // while the request is pending.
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
     * Checks run in a fixed order: new password, confirmation, SMS captcha, and then whether the
     * two passwords match; only the first failing check is reported.
     */
    private void resetPwd() {
        String phone = mPhoneTv.getText().toString();
        String firstPwd = mFirstPwdEt.getText().toString();
        String secondPwd = mSecondPwdEt.getText().toString();
        String captcha = mCaptchaEt.getText().toString();
        if (TextUtils.isEmpty(firstPwd)) {
            ToastUtil.toastLongMessage("请输入新的支付密码");
            return;
        } else if (TextUtils.isEmpty(secondPwd)) {
            ToastUtil.toastLongMessage("请输入确认支付密码");
            return;
        } else if (TextUtils.isEmpty(captcha)) {
            ToastUtil.toastLongMessage("请输入验证码");
            return;
        } else if (!firstPwd.equals(secondPwd)) {
            ToastUtil.toastLongMessage("两次支付密码输入不一致，请重新输入");
            return;
        }
        String areaPrefix = mSelectItem != null ? String.valueOf(mSelectItem.areaCode) : "86";
        // Type 1 selects the captcha-based reset, so the empty old password is not sent; success
        // shows a toast and closes the screen.
        new ResetPayPwdRequest(this, captcha, firstPwd, "", phone, 1, areaPrefix, messageId).schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ToastUtil.toastLongMessage("重置成功");
                finish();
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }

    private SendCodeTimerTask mTimerTask;
    private Timer mTimer;

    /**
     * Cancels any running timer before starting a new one, so only one countdown ticks at a time.
     * The zero delay makes the first tick immediate.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new SendCodeTimerTask();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Cancels both the Timer and its task and clears the references; calling it when nothing is
     * running has no effect.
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

    /**
     * Timer runs tasks on its own background thread, so each tick is posted to the UI thread
     * before it touches views.
     */
    private class SendCodeTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new CountdownRunnable());
        }
    }

    /**
     * Trace from 60: the first tick disables the button, shows 60 and decrements; later ticks show
     * 59 down to 1. The tick that finds 0 re-enables the button, shows the resend text, restores
     * 60 and stops the timer, for 61 ticks in total.
     */
    class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            if (mSendCodeCount == 0) {
                mBtnCaptchaTv.setText(getString(R.string.app_register_resend_code));
                mBtnCaptchaTv.setEnabled(true);
                mSendCodeCount = DEFAULT_CAPTCHA_COUNT;
                stopTimer();
            } else if(mSendCodeCount == DEFAULT_CAPTCHA_COUNT){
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
