/*
 * Shows the user's wallet and routes each tap to a sub-page. It lists the balance figures, the
 * payment-password and Alipay-binding actions, and the ID-card supplement state. onCreate binds
 * the views, shows the cached Alipay bind flag and fetches the supplement state. onStart fetches
 * the balance each time the screen becomes visible, and the shared listener keeps it in mInfo for
 * the withdrawal page. Recharge and withdrawal are gated by checkSetPayPwd, which either passes at
 * once or fetches a password-setup URL and opens it for a result. onActivityResult updates
 * mSupplyState, the password flag in UserInfo, or the bind state, depending on which page
 * answered.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.RechargeActivity;
import com.tencent.qcloud.tim.demo.alipay.WithdrawalActivity;
import com.tencent.qcloud.tim.demo.bean.BalanceInfo;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.DialogUtil;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

public class MyWalletActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = MyWalletActivity.class.getSimpleName();

    private ImageView mBackIv;
    private TextView mBillTv;
    private TextView mTotalMoneyTv;
    private TextView mAvailableMoneyTv;
    private ImageView mRechargeBtn;
    private ImageView mWithdrawBtn;
    private View mModifyPwdLayout;
    private View mBindAlipayLayout;
    private TextView mBindAlipayTv;
    private View mCardManagementLayout;
    private View mInformationLayout;
    private TextView mCustomerTv;
    private View mSupplyLayout;
    private TextView mSupplyStateTv;
    /**
     * Last balance received from the server; stays null until the first balance request succeeds,
     * so gotoWithdrawPage checks it before reading.
     */
    private BalanceInfo mInfo;

    /**
     * Supplement state from the server, where 1 means completed; it is 0 until the request answers
     * or an upload succeeds.
     */
    private int mSupplyState;

    /**
     * Request codes that onActivityResult uses to tell the upload, Alipay-auth and password pages
     * apart, so they must stay distinct.
     */
    private static final int REQ_UPLOAD = 101;
    private static final int REQ_BIND_ALIPAY = 102;
    private static final int REQ_PAY_PWD = 103;

    /**
     * Shared by every balance request from onStart. Success caches the info and fills the text
     * views, while failure only logs, leaving the figures already shown.
     */
    private RequestListener<BalanceInfo> mListener =  new RequestListener<BalanceInfo>() {
        @Override
        public void onSuccess(BalanceInfo info) {
            mInfo = info;
            setData(info);
        }

        @Override
        public void onFailed(Throwable e) {
            Log.e(TAG, "Get balance error：" + e.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.profile_top_bg_end_color));
        setContentView(R.layout.activity_wallet);
        setTopPadding(findViewById(R.id.root_view));
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Placed in onStart rather than onCreate so the figures refresh when the user returns from
        // recharge or withdrawal.
        new GetBalanceInfoRequest(this).schedule(false, mListener);
    }

    private void initView() {
        mBackIv = findViewById(R.id.wallet_back_iv);
        mBillTv = findViewById(R.id.wallet_bill_tv);
        mTotalMoneyTv = findViewById(R.id.wallet_total_money_tv);
        mAvailableMoneyTv = findViewById(R.id.wallet_available_tv);

        mRechargeBtn = findViewById(R.id.btn_recharge_iv);
        mWithdrawBtn = findViewById(R.id.btn_withdraw_iv);

        mModifyPwdLayout = findViewById(R.id.modify_pay_pwd_ll);
        mBindAlipayLayout = findViewById(R.id.bind_or_unbind_alipay_ll);
        mBindAlipayTv = findViewById(R.id.bind_or_unbind_alipay_tv);
        mCardManagementLayout = findViewById(R.id.card_management_ll);
        mInformationLayout = findViewById(R.id.wallet_information_ll);
        mCustomerTv = findViewById(R.id.wallet_customer_tv);
        mSupplyLayout = findViewById(R.id.supply_card_pic_ll);
        mSupplyStateTv = findViewById(R.id.card_supply_status_tv);

        mBackIv.setOnClickListener(this);
        mBillTv.setOnClickListener(this);
        mRechargeBtn.setOnClickListener(this);
        mWithdrawBtn.setOnClickListener(this);
        mModifyPwdLayout.setOnClickListener(this);
        mBindAlipayLayout.setOnClickListener(this);
        mCardManagementLayout.setOnClickListener(this);
        mInformationLayout.setOnClickListener(this);
        mCustomerTv.setOnClickListener(this);
        mSupplyLayout.setOnClickListener(this);
    }

    private void initData() {
        // Reads the locally cached flag, so the bind label appears without waiting for any network
        // call.
        updateBindInfo(UserInfo.getInstance().isAlipayBind());
        getSupplyState();
    }

    /**
     * Sets the label and writes the flag back to UserInfo and storage, so the branch in onClick
     * and later launches agree with what is shown.
     */
    private void updateBindInfo(boolean bind) {
        if (bind) {
            mBindAlipayTv.setText("支付宝解绑");
        } else {
            mBindAlipayTv.setText("支付宝绑定");
        }
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setAlipayBind(bind);
        userInfo.storeUserInfo();
    }

    /**
     * The total balance is shown as-is, while available and frozen amounts are passed as the two
     * arguments of the wallet_available string resource.
     */
    private void setData(BalanceInfo info) {
        mTotalMoneyTv.setText("" + info.balance);
        String content = getString(R.string.wallet_available, "" + info.availableBalance, "" + info.frozenBalance);
        mAvailableMoneyTv.setText(content);
    }

    private void getSupplyState() {
        new GetSupplyPicStateRequest(this).schedule(false, new RequestListener<Integer>() {
            @Override
            public void onSuccess(Integer state) {
                // Only state 1 changes the label. Any other value keeps the layout's text but is
                // still stored, so onClick will open the upload page.
                if (state == 1) {
                    mSupplyStateTv.setText("已完成");
                }
                mSupplyState = state;
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_back_iv:
                finish();
                break;
            case R.id.wallet_bill_tv: //账单明细
                gotoBillingPage();
                break;
            case R.id.btn_recharge_iv:
                // checkSetPayPwd(false) returns true only when the password flag is 1. Otherwise
                // it starts the setup flow and returns false, so recharge is not opened on this
                // tap.
                if (checkSetPayPwd(false)) {
                    gotoRechargePage();
                }
                break;
            case R.id.btn_withdraw_iv:
                if (checkSetPayPwd(false)) {
                    gotoWithdrawPage();
                }
                break;
            case R.id.modify_pay_pwd_ll:
                // With reset true the flag check is skipped and a setup URL is always requested;
                // the returned false is ignored here.
                checkSetPayPwd(true);
                break;
            case R.id.bind_or_unbind_alipay_ll: //支付宝
                // Chooses by the cached flag, so the same row binds when unbound and unbinds when
                // bound.
                if (UserInfo.getInstance().isAlipayBind()) {
                    showUnbindDialog();
                } else {
                    bindAlipay();
                }
                break;
            case R.id.card_management_ll:
                gotoCardManagePage();
                break;
            case R.id.wallet_information_ll:
                gotoRealNamePage();
                break;
            case R.id.wallet_customer_tv:
                gotoCustomerPage();
                break;
            case R.id.supply_card_pic_ll:
                // Opens the upload page only while not completed; its answer arrives under
                // REQ_UPLOAD.
                if (mSupplyState != 1) {
                    startActivityForResult(new Intent(MyWalletActivity.this, UploadIdcardActivity.class), REQ_UPLOAD);
                }
                break;
            default:
                break;
        }
    }

    private void gotoCustomerPage() {
        // Opens a one-to-one chat whose peer ID is the customer-service ID held in UserInfo.
        Intent intent = new Intent(this, TUIC2CChatActivity.class);
        intent.putExtra("chatType", TUIC2CChatActivity.CHAT_TYPE_C2C);
        intent.putExtra("chatId", UserInfo.getInstance().getCustomId());
        intent.putExtra("chatName", getString(com.mengyuAhead.YunXinchat.R.string.customer_service_account));
        this.startActivity(intent);
    }

    /**
     * 进入账单页面
     */
    private void gotoBillingPage() {
        startActivity(new Intent(this, BillingActivity.class));
    }

    /**
     * 进入充值页面
     */
    private void gotoRechargePage() {
        startActivity(new Intent(this, RechargeActivity.class));
    }

    /**
     * Returns true only in the non-reset case when the password is already set. In every other
     * case it shows a prompt (non-reset only) and asynchronously opens the setup page, whose
     * result is REQ_PAY_PWD.
     */
    private boolean checkSetPayPwd(boolean reset) {
        if (!reset) {
            if (UserInfo.getInstance().getSetPswd() == 1) {
                return true;
            }

            ToastUtil.toastShortMessage("请先设置支付密码");
        }

        new SetPayPwdRequest(this).schedule(true, new RequestListener<String>() {
            @Override
            public void onSuccess(String url) {
                if (!TextUtils.isEmpty(url)) {
                    gotoWebForResult(url.replace("\\", ""), REQ_PAY_PWD);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastShortMessage(e.getMessage());
            }
        });

        // Reached both when resetting and when no password is set, so callers must not proceed
        // until the web page reports back.
        return false;
    }

    private void gotoWithdrawPage() {
        Intent intent = new Intent(this, WithdrawalActivity.class);
        // The available balance is passed only once a balance has arrived; before that the
        // withdrawal page gets no extra.
        if (mInfo != null) {
            intent.putExtra("availableBalance", mInfo.availableBalance);
        }
        startActivity(intent);
    }

    private void gotoRealNamePage() {
        Intent intent;
        // Authentication value 1 opens the already-authenticated page; any other value opens the
        // verification form.
        if (UserInfo.getInstance().getAuthentication() == 1) {
            intent = new Intent(this, RealNameAuthedActivity.class);
        } else {
            intent = new Intent(this, RealNameAuthActivity.class);
        }
        startActivity(intent);
    }

    private void gotoResetPwdPage() {
        startActivity(new Intent(MyWalletActivity.this, ResetPayPwdActivity.class));
    }

    private void gotoCardManagePage() {
        startActivity(new Intent(MyWalletActivity.this, CardManageActivity.class));
    }

    private void bindAlipay() {
        // Builds the Alipay auth URL with a Base64-encoded state value; the page's answer returns
        // under REQ_BIND_ALIPAY.
        String url = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=" + Base64.encodeToString("JingChat".getBytes(), Base64.DEFAULT);
        gotoWebForResult(url, REQ_BIND_ALIPAY);
    }

    /**
     * Asks for confirmation first; cancel does nothing and confirm sends the unbind request.
     */
    private void showUnbindDialog() {
        DialogUtil.showCommonDoubleDialog(this, "是否解绑支付宝", "", getString(com.mengyuAhead.YunXinchat.R.string.btn_cancel),
                getString(com.mengyuAhead.YunXinchat.R.string.btn_ok), new DialogUtil.IDialogListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick(String ret) {
                        unBindAlipay();
                    }
                });
    }


    private void unBindAlipay() {
        // The local bind flag is cleared only after the server confirms. On failure the server's
        // message is shown and the label stays as it was.
        new AlipayUnbindRequest(this).schedule(false, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                updateBindInfo(false);
                ToastUtil.toastLongMessage("支付宝解绑成功");
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful upload marks the state completed locally without asking the server again.
        if (requestCode == REQ_UPLOAD) {
            if (resultCode == RESULT_OK) {
                mSupplyState = 1;
                mSupplyStateTv.setText("已完成");
            }
        } else if (requestCode == REQ_PAY_PWD && resultCode == RESULT_OK) {
            // Setting the flag to 1 lets later recharge and withdrawal taps pass checkSetPayPwd
            // without another setup request.
            UserInfo.getInstance().setSetPswd(1);
        } else if (requestCode == REQ_BIND_ALIPAY && resultCode == RESULT_OK) {
            // The auth page's answer carries the auth code, which the server binds.
            new AlipayBindRequest(this, data.getStringExtra("auth_code")).schedule(true, new RequestListener<Boolean>() {
                // As with unbinding, the label and stored flag change only after the server
                // accepts the bind.
                @Override
                public void onSuccess(Boolean response) {
                    updateBindInfo(true);
                    ToastUtil.toastLongMessage("支付宝绑定成功");
                }

                @Override
                public void onFailed(Throwable e) {
                    ToastUtil.toastLongMessage(e.getMessage());
                }
            });
        }
    }
}
