/*
 * Collects a real name, ID card number and phone number, submits them for verification, then
 * refreshes the user profile and closes. The submit button and the title bar's back area both go
 * through onClick. A successful submission that returns a non-empty string also opens that string
 * as a web page before the screen finishes.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.login.GetUserInfoRequest;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

/**
 * 实名认证
 */
public class RealNameAuthActivity extends BaseLightActivity implements View.OnClickListener {

    private static final String TAG = RealNameAuthActivity.class.getSimpleName();

    private static final int   REQUEST_CODE_SET_PAY = 1;

    private TitleBarLayout  mTitleBarLayout;
    private EditText        mNameEt;
    private EditText        mCardIdEt;
    private EditText        mPhoneEt;
    private TextView        mBtnTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);
        initView();
        initActionBar();
    }

    @Override
    protected void setTopbar() {
        setTopPadding(findViewById(R.id.root_view));
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.auth_title_bar);
        mNameEt = findViewById(R.id.auth_name_et);
        mCardIdEt = findViewById(R.id.auth_card_id_et);
        mPhoneEt = findViewById(R.id.auth_phone_et);
        mBtnTv = findViewById(R.id.auth_btn_tv);

        mBtnTv.setOnClickListener(this);

    }

    private void initActionBar() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        // The title uses the wallet registration string, since the profile screen's wallet entry
        // also leads here when the user is unverified.
        mTitleBarLayout.setTitle(getString(R.string.register_wallet), ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title bar's left group works as back and closes the form without submitting.
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (v == mBtnTv) {
            onAuth();
        }
    }

    private void onAuth() {
        String realName = mNameEt.getText().toString();
        String idCard = mCardIdEt.getText().toString();
        String phone = mPhoneEt.getText().toString();

        // Fields are checked in screen order, and only the first empty one is reported. No check
        // beyond emptiness is made.
        if (TextUtils.isEmpty(realName)){
            ToastUtil.toastLongMessage("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)){
            ToastUtil.toastLongMessage("请输入身份证号码");
            return;
        }
        if (TextUtils.isEmpty(phone)){
            ToastUtil.toastLongMessage("请输入手机号码");
            return;
        }
        // Arguments are passed as ID card, name, an empty string, then phone, in that order.
        UserAuthenticationRequest authRequest = new UserAuthenticationRequest(this,idCard ,realName ,"" , phone);
        authRequest.schedule(true, new RequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                // The profile refresh is started first, and a non-empty result is then opened as a
                // web page; the screen itself closes only when the refresh answers.
                updateUserInfo();
                if (!TextUtils.isEmpty(result)){
                    gotoWeb(result);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // On failure the form stays open with its input intact, so the user can correct it
                // and submit again.
                ToastUtil.toastLongMessage(t.getMessage());
            }
        });
    }

    /**
     * Finishes on both outcomes, so the user is never left on the form after a successful
     * submission, even if the refresh fails.
     */
    private void updateUserInfo() {
        GetUserInfoRequest request = new GetUserInfoRequest(this);
        request.schedule(false, new RequestListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                RealNameAuthActivity.this.finish();
            }

            @Override
            public void onFailed(Throwable t) {
                RealNameAuthActivity.this.finish();
            }
        });
    }
}
