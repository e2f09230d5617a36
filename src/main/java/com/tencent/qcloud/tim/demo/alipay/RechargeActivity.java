/*
 * Screen where the user enters a recharge amount, picks a payment method and submits an order. On
 * creation it asks for the user's card list: the first card fills the card row, and an empty list
 * or a failed request hides the card option. onClick keeps mType and the three check icons in
 * step. doIncharge validates the amount and sends an OrderRechargeRequest; mListener then opens
 * the returned page and finishes. mIsLoading and the progress bar are shared by doIncharge and
 * mListener so a second order cannot start while one is pending.
 */
package com.tencent.qcloud.tim.demo.alipay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.profile.AddCardActivity;
import com.tencent.qcloud.tim.demo.profile.CardInfo;
import com.tencent.qcloud.tim.demo.profile.CardManageActivity;
import com.tencent.qcloud.tim.demo.profile.GetCardListRequest;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.UserInfo;
import com.tencent.qcloud.tuikit.timcommon.component.NoDoubleClickListener;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

import java.util.List;
import java.util.Map;

public class RechargeActivity extends BaseLightActivity implements View.OnClickListener{

    private static final String TAG = RechargeActivity.class.getSimpleName();
    private static final int SDK_PAY_FLAG = 1;
    private TitleBarLayout mTitleBarLayout;
    private TextView mPayProtocolTv;
    private EditText mAmountEt;
    private TextView mInchargeBtn;

    private View mPayTypeAliLayout;
    private ImageView mAlipayCheckIv;
    private View mPayTypeWxLayout;
    private ImageView mWxCheckIv;
    private View mPayTypeCardLayout;
    private ImageView mCardCheckIv;

    private TextView mCardTv;
    private TextView mSwitchTv;
    private TextView mCustomerTv;

    private ProgressBar mProgressBar;
    private View mAddLayout;

    /**
     * Card used for card payments; only setCardInfo assigns it, and only with a non-null value, so
     * it stays null until a card has been loaded or chosen.
     */
    private CardInfo mInfo;

    /**
     * Request codes that onActivityResult uses to tell the card-manage result, which carries a
     * card, from the add-card result, which triggers a reload.
     */
    private static final int REQ_RECHARGE = 111;
    private static final int REQ_ADD_CARD = 112;

    /**
     * mType is passed unchanged to OrderRechargeRequest, so these values go into the order request
     * as well as choosing the UI branch.
     */
    private static final int PAY_TYPE_CARD = 0;
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_TYPE_WX = 2;

    private int mType = PAY_TYPE_ALIPAY;
    /**
     * True from the moment an order is sent until mListener gets a success or failure callback;
     * doIncharge returns at once while it is set.
     */
    private boolean mIsLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        initData();
    }

    private void initActivity() {
        setContentView(R.layout.activity_recharge);
        setTopPadding(findViewById(R.id.root_view));

        mTitleBarLayout = findViewById(R.id.incharge_title_bar);
        mAmountEt = findViewById(R.id.incharge_amount_et);
        mInchargeBtn = findViewById(R.id.incharge_btn_tv);
        mPayProtocolTv = findViewById(R.id.pay_protocol_tv);

        mPayTypeAliLayout = findViewById(R.id.incharge_pay_type_alipay_ll);
        mAlipayCheckIv = findViewById(R.id.incharge_alipay_select_iv);
        mPayTypeWxLayout = findViewById(R.id.incharge_pay_type_wx_ll);
        mWxCheckIv = findViewById(R.id.incharge_wx_select_iv);
        mPayTypeCardLayout = findViewById(R.id.incharge_pay_type_card_ll);
        mCardCheckIv = findViewById(R.id.incharge_card_select_iv);

        mCardTv = findViewById(R.id.incharge_card_tv);
        mAddLayout = findViewById(R.id.incharge_add_card_ll);
        mSwitchTv = findViewById(R.id.incharge_card_switch_tv);
        mCustomerTv = findViewById(R.id.incharge_customer_tv);

        mProgressBar = findViewById(R.id.incharge_loading);

        // Unlike the other views, the submit button is not routed through onClick; it gets its own
        // NoDoubleClickListener built with 2000.
        mInchargeBtn.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View view) {
                doIncharge();
            }
        });
        mPayProtocolTv.setOnClickListener(this);
        mPayTypeAliLayout.setOnClickListener(this);
        mPayTypeWxLayout.setOnClickListener(this);
        mPayTypeCardLayout.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);

        // Selecting card payment is driven by clicks on the card check icon, which onClick
        // compares against.
        mCardCheckIv.setOnClickListener(this);
        mSwitchTv.setOnClickListener(this);
        mCustomerTv.setOnClickListener(this);

    }

    private void initData() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("充值", ITitleBarLayout.Position.MIDDLE);
        // The activity itself is the back listener; onClick recognises the click by comparing the
        // view with getLeftGroup() and finishes.
        mTitleBarLayout.setOnLeftClickListener(this);

        loadCardData();
    }

    private void loadCardData() {
        new GetCardListRequest(this).schedule(false, new RequestListener<List<CardInfo>>() {

            @Override
            public void onSuccess(List<CardInfo> datas) {
                // Only the first card in the list is used; a null or empty list leaves card
                // payment hidden.
                if (datas != null && datas.size() > 0) {
                    setCardInfo(datas.get(0));
                } else {
                    mPayTypeCardLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                mPayTypeCardLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference. Each payment-type branch acts only when that type is not
        // already selected, so a repeated tap on the current method changes nothing.
        if (view == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (view == mPayProtocolTv) {
            gotoPayProtocol();
        } else if (view == mPayTypeAliLayout) {
            if (mType != PAY_TYPE_ALIPAY) {
                changeSelect(mAlipayCheckIv);
                mType = PAY_TYPE_ALIPAY;
            }
        }  else if (view == mPayTypeWxLayout) {
            if (mType != PAY_TYPE_WX) {
                changeSelect(mWxCheckIv);
                mType = PAY_TYPE_WX;
            }
        } else if (view == mCardCheckIv) {
            if (mType != PAY_TYPE_CARD) {
                changeSelect(mCardCheckIv);
                mType = PAY_TYPE_CARD;
            }
        } else if (view == mSwitchTv) {
            gotoCardManagePage();
        } else if (view == mCustomerTv) {
            gotoCustomerPage();
        } else if (view == mAddLayout) {
            gotoAddPage();
        }
    }

    private void gotoAddPage() {
        Intent intent = new Intent(this, AddCardActivity.class);
        startActivityForResult(intent, REQ_ADD_CARD);
    }

    /**
     * Resets all three icons before checking the given one, so exactly one method ever shows as
     * checked.
     */
    private void changeSelect(ImageView checkIv) {
        mAlipayCheckIv.setImageResource(R.drawable.ic_pay_select_default);
        mWxCheckIv.setImageResource(R.drawable.ic_pay_select_default);
        mCardCheckIv.setImageResource(R.drawable.ic_pay_select_default);
        checkIv.setImageResource(R.drawable.ic_pay_select_checked);
    }

    private void gotoPayProtocol() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://www.company.example/payProtocol.html");
        startActivity(intent);
    }

    private void gotoCardManagePage() {
        Intent intent = new Intent(this, CardManageActivity.class);
        intent.putExtra("from", CardManageActivity.FROM_RECHARGE);
        // The card chosen on the manage screen returns under the "card_info" extra with
        // REQ_RECHARGE and is handled in onActivityResult.
        startActivityForResult(intent, REQ_RECHARGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both callbacks hide the progress bar and clear mIsLoading first, which lets the user submit
     * again after any outcome. On success, a null order or empty pageUrl ends with a toast. Alipay
     * and WeChat orders open pageUrl through ACTION_VIEW, so the system picks an app to handle it.
     * Card orders open it in gotoWeb.
     */
    private RequestListener<OrderInfo> mListener = new RequestListener<OrderInfo>() {
        @Override
        public void onSuccess(OrderInfo data) {
            mProgressBar.setVisibility(View.GONE);
            mIsLoading = false;
            if (data == null || TextUtils.isEmpty(data.pageUrl)) {
                ToastUtil.toastShortMessage("充值失败");
                return;
            }
            if (mType == PAY_TYPE_ALIPAY || mType == PAY_TYPE_WX) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.pageUrl));
                startActivity(intent);
            } else {
                gotoWeb(data.pageUrl);
            }
            // Finishing after the page is launched means that returning from payment does not land
            // back on this form.
            finish();
        }

        @Override
        public void onFailed(Throwable e) {
            mProgressBar.setVisibility(View.GONE);
            mIsLoading = false;
            ToastUtil.toastLongMessage(e.getMessage());
        }
    };

    private void doIncharge() {
        if (mIsLoading) {
            return;
        }
        String amountStr = mAmountEt.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            ToastUtil.toastLongMessage("请输入充值金额");
            return;
        }
        // A parse failure leaves the value at 0, so the next check rejects it. For example, "abc"
        // gives 0 and "-5" gives -5.0, and both get the format toast; "12.5" passes as 12.5.
        double amountDouble = 0;
        try {
            amountDouble = Double.valueOf(amountStr);
        } catch (Exception e) {
        }
        if (amountDouble <= 0) {
            ToastUtil.toastLongMessage("输入格式不正确");
            return;
        }
        // Only card payments carry a linkId; the other methods send an empty string.
        String linkId = mType == PAY_TYPE_CARD ? mInfo.linkId : "";
        // The progress bar and flag are set before the request is scheduled, so mListener's
        // callbacks can always reset them.
        mProgressBar.setVisibility(View.VISIBLE);
        mIsLoading = true;
        new OrderRechargeRequest(RechargeActivity.this, amountDouble, linkId, mType).schedule(true, mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. After adding a card, the list is fetched again and its
        // first card is shown, which may not be the card just added.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_RECHARGE) {
                setCardInfo((CardInfo) data.getSerializableExtra("card_info"));
            } else if (requestCode == REQ_ADD_CARD) {
                loadCardData();
            }
        }
    }

    /**
     * Builds the label from the bank name and the last four characters of the account number in
     * full-width parentheses. For example, bank "B" with account "6222000012345678" shows
     * "B（5678）". The account number needs at least four characters for substring. A null info
     * leaves the label and mInfo unchanged but still makes the card option visible.
     */
    private void setCardInfo(CardInfo info) {
        if (info != null) {
            mCardTv.setText(info.bankName + "（" + info.bankAccountNo.substring(info.bankAccountNo.length() - 4) + "）");
            mInfo = info;
        }
        mPayTypeCardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 联系我们
     */
    private void gotoCustomerPage() {
        // Opens a one-to-one chat whose peer id comes from the current UserInfo's custom id and
        // whose title is a string resource.
        Intent intent = new Intent(this, TUIC2CChatActivity.class);
        intent.putExtra("chatType", TUIC2CChatActivity.CHAT_TYPE_C2C);
        intent.putExtra("chatId", UserInfo.getInstance().getCustomId());
        intent.putExtra("chatName", getString(com.mengyuAhead.YunXinchat.R.string.customer_service_account));
        startActivity(intent);
    }

    private void doAlipay(final OrderInfo info) {
        if (TextUtils.isEmpty(info.bills)) {
            ToastUtil.toastLongMessage("充值失败");
            return;
        }
    }

    /**
     * Reads SDK_PAY_FLAG messages whose obj is a string map. It shows the success toast only when
     * "resultStatus" equals "9000"; a null map or any other status gives the failure toast. Other
     * message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;

                    if (payResult != null && "9000".equals(payResult.get("resultStatus"))) {
                        ToastUtil.toastLongMessage("充值成功");
                    } else {
                        ToastUtil.toastLongMessage("充值失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
