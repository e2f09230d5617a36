/*
 * Resets the account password by phone number. On creation it shows an image captcha fetched from
 * the server and fills in the phone number stored in UserInfo. Sending the SMS code needs the
 * image captcha text, and a successful send saves the returned messageId and starts a 60-second
 * countdown on the send button. The reset request carries the SMS code, the new password, the
 * phone, the area prefix and that saved messageId, and a failed reset loads a new image captcha.
 * Countdown ticks fire on a Timer thread and are posted to the UI thread, and onDestroy stops the
 * timer.
 */
package com.tencent.qcloud.tim.demo.login;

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
import com.tencent.qcloud.tim.demo.utils.SelectAreaUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();
    /**
     * Length of the resend countdown, counted in one-second ticks.
     */
    private static final int DEFAULT_CAPTCHA_COUNT = 60;

    private TitleBarLayout mTitleBarLayout;
    private EditText mPhoneEt;
    private EditText mFirstPwdEt;
    private ImageView mFirstEyeIv;
    private EditText mSecondPwdEt;
    private ImageView mSecondEyeIv;
    private EditText mCaptchaEt;

    private TextView mBtnCaptchaTv;

    private TextView mResetBtnTv;
    private TextView mSelectAreaTv;
    private AreaCodeEntity mSelectItem;
    private EditText mImgCaptchaEt;
    private ImageView mImgCaptchaIv;

    private Timer mTimer;
    /**
     * Shared by all countdown ticks; it only changes on the UI thread because each tick is posted
     * through runOnUiThread.
     */
    private int mSendCodeCount = DEFAULT_CAPTCHA_COUNT;
    private SendCodeTimerTask mTimerTask;
    /**
     * False means the matching password field is masked; each eye tap flips it.
     */
    private boolean mFirstShowEye = false;
    private boolean mSecondShowEye = false;


    /**
     * Empty until a send-code response carries a messageId; resetPwd sends whatever value is held
     * at that moment.
     */
    private String messageId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first because initData uses the title bar and phone field that
        // initView binds.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_forget_pwd);
        mTitleBarLayout = findViewById(R.id.reset_pwd_title_bar);
        mPhoneEt = findViewById(R.id.reset_pwd_phone_tv);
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
        setTopPadding(findViewById(R.id.root_view));

        mFirstEyeIv.setOnClickListener(this);
        mSecondEyeIv.setOnClickListener(this);
        mBtnCaptchaTv.setOnClickListener(this);
        mResetBtnTv.setOnClickListener(this);
        mSelectAreaTv.setOnClickListener(this);
        mImgCaptchaIv.setOnClickListener(this);
    }

    private void initData() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle(getString(R.string.login_forget_pwd), ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);

        UserInfo userInfo = UserInfo.getInstance();
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            mPhoneEt.setText(userInfo.getPhone());
        }
        // The image captcha is loaded at once because sendCaptcha refuses to run without its text.
        getImgCaptcha();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; the title bar's left group gets this listener in
        // initData.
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
     * Each call makes a new request and replaces the shown image; it runs on creation, when the
     * image is tapped, and after a failed reset.
     */
    private void getImgCaptcha() {
        GetImgCaptchaRequest request = new GetImgCaptchaRequest(this);
        request.schedule(false, new RequestListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // BitmapFactory returns null for bytes it cannot decode, and setImageBitmap(null)
                // then clears the image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                mImgCaptchaIv.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(Throwable throwable) {
                ToastUtil.toastLongMessage(throwable.getMessage());
            }
        });
    }

    private void showSelectAreaDialog() {
        SelectAreaUtil.getInstance(this).showSelectDialog(this, new SelectAreaUtil.SelectAreaListener() {
            @Override
            public void onSelect(AreaCodeEntity areaEntity) {
                // A null selection is ignored, so the earlier area choice or the "86" default
                // stays in effect.
                if (areaEntity != null) {
                    mSelectAreaTv.setText("+" + areaEntity.areaCode);
                    mSelectItem = areaEntity;
                }
            }
        });
    }

    /**
     * If the text is shown it is masked again with the closed-eye icon, otherwise it is revealed;
     * in both cases the cursor is put back at the end of the text after the transformation
     * changes.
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

    /**
     * Same toggle as setFirstEyeVisible, but for the confirmation field and its own flag.
     */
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

    @Override
    protected void onDestroy() {
        // Cancelling first keeps later ticks from posting UI updates to a destroyed activity.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Only checks that the phone and image captcha fields are not empty; their format is not
     * checked.
     */
    private void sendCaptcha() {
        String phoneNumber = mPhoneEt.getText().toString();
        String imgCaptcha = mImgCaptchaEt.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.toastLongMessage("手机号不能为空");
            return;
        }

        if (TextUtils.isEmpty(imgCaptcha)) {
            ToastUtil.toastLongMessage("请输入图形验证码");
            return;
        }
        // The area code is turned into text, so an area code of 1 gives "1"; without a selection
        // "86" is used.
        String phoneAreaPrefix = "86";
        if (mSelectItem != null) {
            phoneAreaPrefix = String.valueOf(mSelectItem.areaCode);
        }
        GetCaptchaRequest request = new GetCaptchaRequest(this, phoneNumber, GetCaptchaRequest.TYPE_MODIFY_PWD, phoneAreaPrefix, imgCaptcha);
        request.schedule(true, new RequestListener<SendMsgData>() {
            @Override
            public void onSuccess(SendMsgData object) {
                // If the response has no messageId, the value from an earlier send is kept.
                if (object.getData() != null && object.getData().getMessageId() != null) {
                    messageId = object.getData().getMessageId();
                }
                // The countdown starts only on success; the button stays enabled until the first
                // tick disables it.
                startTimer();
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "Get captcha failed：" + throwable.getMessage());
                ToastUtil.toastLongMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Checks the new password, the confirmation and the SMS code in that order, stopping at the
     * first empty one, and then checks that the two passwords match; the phone number is not
     * checked here.
     */
    private void resetPwd() {
        String phoneNumber = mPhoneEt.getText().toString();
        String firstPwd = mFirstPwdEt.getText().toString();
        String secondPwd = mSecondPwdEt.getText().toString();
        String captcha = mCaptchaEt.getText().toString();
        if (TextUtils.isEmpty(firstPwd)) {
            ToastUtil.toastLongMessage("请输入新的密码");
            return;
        }
        if (TextUtils.isEmpty(secondPwd)) {
            ToastUtil.toastLongMessage("请输入确认密码");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.toastLongMessage("请输入验证码");
            return;
        }
        // Exact, case-sensitive comparison of the two entries.
        if (!firstPwd.equals(secondPwd)) {
            ToastUtil.toastLongMessage("两次密码输入不一致，请重新输入");
            return;
        }
        String phoneAreaPrefix = "86";
        if (mSelectItem != null) {
            phoneAreaPrefix = String.valueOf(mSelectItem.areaCode);
        }
        ForgetPwdRequest request = new ForgetPwdRequest(this, captcha, firstPwd, phoneNumber, phoneAreaPrefix, messageId);
        request.schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                ToastUtil.toastLongMessage("修改成功");
                finish();
            }

            @Override
            public void onFailed(Throwable throwable) {
                ToastUtil.toastLongMessage(throwable.getMessage());
                // A fresh image captcha is loaded so the next send-code request uses a new one.
                getImgCaptcha();
            }
        });
    }

    /**
     * Any running countdown is stopped first so only one timer ticks; with a delay of 0 the first
     * tick runs at once and then every 1000 ms.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new SendCodeTimerTask();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Fields are nulled after cancelling, so calling this again, or from startTimer, does nothing
     * extra.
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
     * run executes on the Timer's background thread, so it only posts the work to the UI thread,
     * where views may be changed.
     */
    private class SendCodeTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new CountdownRunnable());
        }
    }

    /**
     * Trace: the first tick sees 60, disables the button, shows 60 and moves to 59; the next ticks
     * show 59 down to 1. The tick that finds 0, about 60 seconds after the start, restores the
     * resend label, enables the button, resets the count to 60 and stops the timer.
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
