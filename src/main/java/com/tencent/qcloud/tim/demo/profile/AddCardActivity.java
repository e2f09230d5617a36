/*
 * Collects a cardholder's name, card number, phone and a verification code to bind a bank card,
 * while a grid lists the banks fetched at start. Binding takes two requests in order. sendCaptcha
 * posts the card number and phone and keeps the returned AddCardInfo in mInfo. bindCard then sends
 * mInfo's authSn and requestNo with the typed code. A successful code request also starts a
 * one-second Timer whose ticks move to the UI thread and count the send button down before
 * enabling it again. A successful bind returns RESULT_OK to the caller and closes the page.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddCardActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = AddCardActivity.class.getSimpleName();
    /**
     * Countdown length in ticks; with a 1000 ms period, the send button stays disabled for about
     * this many seconds.
     */
    private static final int DEFAULT_CAPTCHA_COUNT = 60;
    private TitleBarLayout mTitleBarLayout;
    private EditText mNameEt;
    private EditText mNoEt;
    private EditText mPhoneEt;
    private EditText mCaptchaEt;
    private TextView mBtnCaptchaTv;
    private TextView mBindCardTv;
    private GridView mGridView;

    private Timer mTimer;
    private SendCodeTimerTask mTimerTask;
    /**
     * Remaining countdown value. Only CountdownRunnable on the UI thread changes it, and it goes
     * back to the default when a countdown ends.
     */
    private int mSendCodeCount = DEFAULT_CAPTCHA_COUNT;

    /**
     * Result of the last successful code request. It stays null until one succeeds, and bindCard
     * refuses to go on while it is null.
     */
    private AddCardInfo mInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        initData();
    }

    private void initActivity() {
        setContentView(R.layout.activity_add_card);
        setTopPadding(findViewById(R.id.root_view));
        mTitleBarLayout = findViewById(R.id.add_card_title_bar);
        mNameEt = findViewById(R.id.add_card_name_et);
        mNoEt = findViewById(R.id.add_card_no_et);
        mPhoneEt = findViewById(R.id.add_card_phone_et);
        mCaptchaEt = findViewById(R.id.add_card_captcha_et);
        mBtnCaptchaTv = findViewById(R.id.add_card_captcha_send_tv);
        mBindCardTv = findViewById(R.id.add_card_bind_btn_tv);
        mGridView = findViewById(R.id.add_card_list_gv);

        mBtnCaptchaTv.setOnClickListener(this);
        mBindCardTv.setOnClickListener(this);
    }

    private void initData() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        String title = "添加银行卡";
        mTitleBarLayout.setTitle(title, ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);

        GetBankListRequest request = new GetBankListRequest(this);
        request.schedule(false, new RequestListener<List<BankInfo>>() {
            @Override
            public void onSuccess(List<BankInfo> bankInfos) {
                // A null list leaves the grid without an adapter, so it stays empty.
                if (bankInfos != null) {
                    BankListAdapter adapter = new BankListAdapter(AddCardActivity.this, bankInfos);
                    mGridView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                ToastUtil.toastLongMessage(error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (v == mBtnCaptchaTv) {
            sendCaptcha();
        } else if (v == mBindCardTv) {
            bindCard();
        }
    }

    private void sendCaptcha() {
        String phone = mPhoneEt.getText().toString();
        String no = mNoEt.getText().toString();
        // Only the card number and phone are needed to request a code; the name and the code are
        // checked later in bindCard.
        if (TextUtils.isEmpty(no)) {
            ToastUtil.toastLongMessage("请输入银行卡号");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastLongMessage("请输入手机号");
            return;
        }
        GetAddCardInfoRequest request = new GetAddCardInfoRequest(this, no, phone);
        request.schedule(true, new RequestListener<AddCardInfo>() {
            @Override
            public void onSuccess(AddCardInfo addCardInfo) {
                // A later successful request replaces the earlier authSn and requestNo, so the
                // bind uses the newest pair.
                mInfo = addCardInfo;
                startTimer();
            }

            @Override
            public void onFailed(Throwable error) {
                Log.e(TAG, "Get captcha failed：" + error.getMessage());
                ToastUtil.toastLongMessage(error.getMessage());
            }
        });
    }

    private void bindCard() {
        String name = mNameEt.getText().toString();
        String phone = mPhoneEt.getText().toString();
        String no = mNoEt.getText().toString();
        String captcha = mCaptchaEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toastLongMessage("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(no)) {
            ToastUtil.toastLongMessage("请输入银行卡号");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastLongMessage("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.toastLongMessage("请输入验证码");
            return;
        }
        // Name, number and phone are only checked for emptiness; the bind request carries just the
        // two stored identifiers and the typed code. Without a successful sendCaptcha there are no
        // identifiers, so the code is reported as wrong instead of being sent.
        if(mInfo == null) {
            ToastUtil.toastLongMessage("验证码不正确");
            return;
        }
        BindCardRequest request = new BindCardRequest(this,mInfo.authSn, mInfo.requestNo, captcha);
        request.schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                ToastUtil.toastLongMessage("添加成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Throwable error) {
                ToastUtil.toastLongMessage(error.getMessage());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no more ticks are posted to a destroyed activity.
        stopTimer();
    }

    private void startTimer() {
        // Cancels any running countdown first so only one timer ticks; a cancelled java.util.Timer
        // cannot be reused, so a new one is made each time.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new SendCodeTimerTask();
        // The first tick runs at once (delay 0), then one every 1000 ms, on the timer's own
        // thread.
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

    /**
     * Runs on the Timer thread, so it only passes each tick on to the UI thread, where the views
     * can be changed.
     */
    private class SendCodeTimerTask extends TimerTask {
        public void run() {
            AddCardActivity.this.runOnUiThread(new AddCardActivity.CountdownRunnable());
        }
    }

    class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            // Trace with the default 60. The first tick sees 60, disables the button, shows 60 and
            // drops to 59. The next ticks show 59 down to 1. The tick that sees 0 restores the
            // resend text, enables the button, resets the count to 60 and stops the timer, about
            // 60 seconds after the start.
            if (mSendCodeCount == 0) {
                mBtnCaptchaTv.setText(getString(R.string.app_register_resend_code));
                mBtnCaptchaTv.setEnabled(true);//设置按钮可点击
                mSendCodeCount = DEFAULT_CAPTCHA_COUNT;
                stopTimer();
            } else if (mSendCodeCount == DEFAULT_CAPTCHA_COUNT) {
                mBtnCaptchaTv.setEnabled(false);//设置按钮不可点击
                mBtnCaptchaTv.setText(getString(R.string.app_register_check_code_time, "" + mSendCodeCount));
                mSendCodeCount--;
            } else {
                mBtnCaptchaTv.setText(getString(R.string.app_register_check_code_time, "" + mSendCodeCount));
                mSendCodeCount--;
            }
        }
    }
}
