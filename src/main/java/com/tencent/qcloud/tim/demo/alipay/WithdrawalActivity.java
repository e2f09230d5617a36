/*
 * Screen for withdrawing part of the user's balance to a bank card. The available balance comes
 * from the launching intent's "availableBalance" extra, defaulting to 0, and caps every amount. A
 * card-list request fills the card label with the first card, or with a prompt when there is none.
 * doWithdraw validates the input and sends a WithdrawalRequest with the chosen card's linkId.
 * mListener opens the returned page and finishes. A different card can be picked on
 * CardManageActivity and comes back through onActivityResult.
 */
package com.tencent.qcloud.tim.demo.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.profile.CardInfo;
import com.tencent.qcloud.tim.demo.profile.CardManageActivity;
import com.tencent.qcloud.tim.demo.profile.GetCardListRequest;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.PasswordEditText;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.DialogUtil;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import java.util.List;

public class WithdrawalActivity extends BaseLightActivity implements View.OnClickListener{

    private static final String TAG = WithdrawalActivity.class.getSimpleName();
    private TitleBarLayout mTitleBarLayout;
    private ImageView mInfoIv;
    private EditText mAmountEt;
    private TextView mWithdrawAllTv;
    private TextView mWithdrawBtn;
    private TextView mProtocolTv;
    private View mCardLayout;
    private TextView mCardTv;

    /**
     * Stays null until a card is loaded or chosen; doWithdraw refuses to send while it is null.
     */
    private CardInfo mInfo;

    private static final int REQ_WITHDRAW = 222;
    /**
     * Upper bound checked in doWithdraw and the value used by the withdraw-all shortcut. It is
     * read once in initData and never refreshed.
     */
    private double mAvailableBalance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        initData();
    }

    private void initActivity() {
        setContentView(R.layout.activity_withdrawal);
        setTopPadding(findViewById(R.id.root_view));
        mTitleBarLayout = findViewById(R.id.withdraw_title_bar);
        mInfoIv = findViewById(R.id.withdraw_info_iv);
        mAmountEt = findViewById(R.id.withdraw_amount_et);
        mWithdrawAllTv = findViewById(R.id.withdraw_all_tv);
        mWithdrawBtn = findViewById(R.id.withdraw_btn_tv);
        mProtocolTv = findViewById(R.id.withdraw_protocol_tv);
        mCardLayout = findViewById(R.id.withdraw_card_rl);
        mCardTv = findViewById(R.id.withdraw_card_tv);

        mInfoIv.setOnClickListener(this);
        mWithdrawAllTv.setOnClickListener(this);
        mWithdrawBtn.setOnClickListener(this);
        mProtocolTv.setOnClickListener(this);
        mCardLayout.setOnClickListener(this);
    }

    private void initData() {
        mAvailableBalance = getIntent().getDoubleExtra("availableBalance", 0);
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("提现", ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);

        new GetCardListRequest(this).schedule(false, new RequestListener<List<CardInfo>>() {

            @Override
            public void onSuccess(List<CardInfo> datas) {
                // Only the first card is used; a null or empty list, like a failed request, leaves
                // the prompt text and mInfo null.
                if (datas != null && datas.size() > 0) {
                    setCardInfo(datas.get(0));
                } else {
                    mCardTv.setText("请选择银行卡");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                mCardTv.setText("请选择银行卡");
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (view == mInfoIv) {
            showInfoDialog();
        } else if (view == mWithdrawBtn) {
            doWithdraw();
        } else if (view == mProtocolTv) {
            gotoPayProtocol();
        } else if (view == mWithdrawAllTv) {
            // Double concatenation uses Double.toString, so a balance of 250 fills the field with
            // "250.0", which doWithdraw parses back to 250.0.
            if (mAvailableBalance > 0) {
                mAmountEt.setText(mAvailableBalance + "");
            }
        } else if (view == mCardLayout) {
            gotoCardManagePage();
        }
    }

    private void gotoCardManagePage() {
        Intent intent = new Intent(this, CardManageActivity.class);
        intent.putExtra("from", CardManageActivity.FROM_WITHDRAW);
        startActivityForResult(intent, REQ_WITHDRAW);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showInfoDialog() {
        DialogUtil.showCommonSingleDialog(this, getString(R.string.withdraw_info_title), getString(R.string.withdraw_info_content), getString(com.mengyuAhead.YunXinchat.R.string.btn_ok));
    }

    /**
     * Shows a payment-password dialog for the amount. Once the password field is full, it sends
     * the same WithdrawalRequest that doWithdraw sends, using mInfo's linkId.
     */
    private void showInputPayPwdDialog(double amount) {
        DialogUtil.showCommonPayPwdInputDialog(this, "提现", amount+"", new PasswordEditText.PasswordFullListener() {
            @Override
            public void passwordFull(String content) {
                new WithdrawalRequest(WithdrawalActivity.this, amount, mInfo.linkId).schedule(true, mListener);
            }
        });
    }

    /**
     * WithdrawalRequest yields the response's page URL, or "" when it is absent. A non-empty
     * string is opened with gotoWeb and the screen finishes; "" gives the failure toast. A failed
     * request shows the exception message.
     */
    private RequestListener<String> mListener = new RequestListener<String>() {

        @Override
        public void onSuccess(String data) {
            if (!TextUtils.isEmpty(data)) {
                gotoWeb(data);
                finish();
            } else {
                ToastUtil.toastShortMessage("提现失败");
            }
        }

        @Override
        public void onFailed(Throwable e) {
            ToastUtil.toastLongMessage(e.getMessage());
        }
    };

    /**
     * Checks run in order: empty input, parse (a failure becomes 0), non-positive, minimum of 100,
     * balance, then card. With a balance of 150, "80" stops at the minimum, "200" stops at the
     * balance and "120" is sent. When the extra was missing and the balance is 0, every amount of
     * 100 or more fails the balance check.
     */
    private void doWithdraw() {
        String amountStr = mAmountEt.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            ToastUtil.toastLongMessage("请输入提现金额");
            return;
        }
        double amountDouble = 0;
        try {
            amountDouble = Double.valueOf(amountStr);
        } catch (Exception e) {
        }
        if (amountDouble <= 0) {
            ToastUtil.toastLongMessage("输入格式不正确");
            return;
        }
        if (amountDouble < 100) {
            ToastUtil.toastLongMessage("最低提现金额100元");
            return;
        }
        if (amountDouble > mAvailableBalance) {
            ToastUtil.toastLongMessage("当前余额不足");
            return;
        }
        if (mInfo == null) {
            ToastUtil.toastLongMessage("请选择银行卡");
            return;
        }
        new WithdrawalRequest(WithdrawalActivity.this, amountDouble, mInfo.linkId).schedule(true, mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the card-manage screen is applied; its card arrives under
        // "card_info".
        if (requestCode == REQ_WITHDRAW && resultCode == RESULT_OK) {
            setCardInfo((CardInfo) data.getSerializableExtra("card_info"));
        }
    }

    /**
     * A null card changes nothing, so the previous label and selection stay.
     */
    private void setCardInfo(CardInfo info) {
        if (info != null) {
            mCardTv.setText(info.bankName + "（" + info.bankAccountNo.substring(info.bankAccountNo.length() - 4) + "）");
            mInfo = info;
        }
    }

    private void showErrorDialog(String content) {
        DialogUtil.showCommonSingleDialog(this, "提现失败", content, getString(com.mengyuAhead.YunXinchat.R.string.btn_ok));
    }

    /**
     * Opens the payment protocol page in WebActivity through its "url" extra.
     */
    private void gotoPayProtocol() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://www.company.example/payProtocol.html");
        startActivity(intent);
    }

}
