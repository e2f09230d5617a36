/*
 * Shows one transfer, identified by the "transferCode" extra, from the sender's or the receiver's
 * side according to "isSelf". setView runs once with no data and returns at once. After
 * GetTransferDetailRequest succeeds, it draws the status icon, text, amount, times and any action
 * controls. The receiver of a pending transfer can receive it (token, then confirm request) or
 * return it (refund request). Each success updates mInfo locally, redraws, and sets RESULT_OK with
 * the new state. Loading also sets that result when the loaded state differs from the "state"
 * extra.
 */
package com.tencent.qcloud.tim.demo.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.TransferDetailInfo;
import com.tencent.qcloud.tim.demo.profile.GetTransferTokenRequest;
import com.tencent.qcloud.tim.demo.profile.MyWalletActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomTransferMessage;

public class TransferDetailActivity extends BaseLightActivity
        implements View.OnClickListener {

    private static final String TAG = TransferDetailActivity.class.getSimpleName();
    /**
     * Pattern used to turn createDate and dealDate into the send-time and deal-time texts through
     * DateTimeUtil.
     */
    private static final String DATE_FORMAT = "yyyy年MM月dd日 HH:mm:ss";

    private TitleBarLayout mTitleBarLayout;

    private ImageView mStatusIv;

    private TextView mInfoTv;

    private TextView mAmountTv;

    private View mReturnLayout;
    private TextView mReturnTv;
    private TextView mWalletTv;


    private TextView mSendTimeTv;
    private View mDealTimeLayout;
    private TextView mDealTimeTitleTv;
    private TextView mDealTimeTv;

    private TextView mReceiveBtnTv;

    private String mTransferCode;
    /**
     * Selects the sender-side texts in setView ("待对方收款" and the like); only when false can the
     * receive and return controls appear.
     */
    private boolean mIsSelf;

    /**
     * Null until the detail request succeeds; doReceive and doRefund write into it, and their
     * controls become visible only after it is loaded.
     */
    private TransferDetailInfo mInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_detail);
        setTopPadding(findViewById(R.id.root_view));
        initView();
        initActionBar();
        initData();
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.transfer_detail_title_bar);
        mStatusIv = findViewById(R.id.transfer_detail_status_iv);
        mInfoTv = findViewById(R.id.transfer_detail_info_tv);
        mAmountTv = findViewById(R.id.transfer_detail_amount_tv);
        mReturnLayout = findViewById(R.id.transfer_detail_return_ll);
        mReturnTv = findViewById(R.id.transfer_detail_return_tv);
        mWalletTv = findViewById(R.id.transfer_detail_wallet_tv);
        mSendTimeTv = findViewById(R.id.transfer_detail_send_time_tv);
        mDealTimeLayout = findViewById(R.id.transfer_detail_deal_time_layout);
        mDealTimeTitleTv = findViewById(R.id.transfer_detail_deal_time_title_tv);
        mDealTimeTv = findViewById(R.id.transfer_detail_deal_time_tv);
        mReceiveBtnTv = findViewById(R.id.transfer_detail_receive_btn_tv);

        mReturnTv.setOnClickListener(this);
        mReceiveBtnTv.setOnClickListener(this);
        mWalletTv.setOnClickListener(this);
    }

    private void initActionBar() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("转账详情", ITitleBarLayout.Position.MIDDLE);
        // The left group's clicks come to onClick, which tells sources apart by comparing view
        // references.
        mTitleBarLayout.setOnLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (v == mReturnTv) {
            doRefund();
        } else if (v == mReceiveBtnTv) {
            getTransferToken();
        } else if (v == mWalletTv) {
            gotoWalletPage();
        }
    }

    private void gotoWalletPage() {
        Intent intent = new Intent(this, MyWalletActivity.class);
        startActivity(intent);
    }

    private void initData() {
        mTransferCode = getIntent().getStringExtra("transferCode");
        // A missing "isSelf" extra defaults to the sender's view.
        mIsSelf = getIntent().getBooleanExtra("isSelf", true);
        // The state the caller last knew, default 0. For example, extra 0 and loaded state 1 sets
        // RESULT_OK with state 1.
        final int state = getIntent().getIntExtra("state", 0);

        // mInfo is still null here, so this call returns without touching the views.
        setView();

        GetTransferDetailRequest request = new GetTransferDetailRequest(this, mTransferCode);
        request.schedule(true, new RequestListener<TransferDetailInfo>() {
            @Override
            public void onSuccess(TransferDetailInfo data) {
                mInfo = data;
                // data is never null here because GetTransferDetailRequest.result always returns
                // an object.
                if (state != mInfo.state) {
                    Intent intent = new Intent();
                    intent.putExtra("state", mInfo.state);
                    setResult(RESULT_OK, intent);
                }

                setView();
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }


    private void setView() {
        if (mInfo == null) {
            return;
        }

        // All three action controls are hidden before each redraw so a state change removes stale
        // ones; after receiving, the receive and return controls disappear.
        mWalletTv.setVisibility(View.GONE);
        mReturnLayout.setVisibility(View.GONE);
        mReceiveBtnTv.setVisibility(View.GONE);

        String info = "";
        int resId = R.drawable.ic_transfer_detail_received;
        // state: 0 待收款, 1 已收款, 2 过期退还, 3 已退还
        if (mIsSelf) {
            switch (mInfo.state) {
                case CustomTransferMessage.STATUS_PENDING:
                    resId = R.drawable.ic_transfer_detail_pending;
                    info = "待对方收款";
                    break;
                case CustomTransferMessage.STATUS_RECEIVED:
                    info = "对方已收款";
                    break;
                case CustomTransferMessage.STATUS_EXPIRED:
                    mWalletTv.setVisibility(View.GONE);
                    info = "对方过期未收款，已退还";
                    resId = R.drawable.ic_transfer_detail_return;
                    break;
                case CustomTransferMessage.STATUS_RETURNED:
                    mWalletTv.setVisibility(View.GONE);
                    info = "对方已退还";
                    resId = R.drawable.ic_transfer_detail_return;
                    break;
                default:
                    info = "";
                    // An unrecognised state clears the text; resId 0 leaves the status icon
                    // unchanged.
                    resId = 0;
                    break;
            }
        } else {
            switch (mInfo.state) {
                case CustomTransferMessage.STATUS_PENDING:
                    mWalletTv.setVisibility(View.GONE);
                    // Only the receiver of a pending transfer gets the return and receive
                    // controls.
                    mReturnLayout.setVisibility(View.VISIBLE);
                    mReceiveBtnTv.setVisibility(View.VISIBLE);

                    resId = R.drawable.ic_transfer_detail_pending;
                    info = "待你收款";
                    break;
                case CustomTransferMessage.STATUS_RECEIVED:
                    // The wallet link appears only for a receiver whose transfer was received.
                    mWalletTv.setVisibility(View.VISIBLE);
                    info = "你已收款，资金已存入口袋";
                    break;
                case CustomTransferMessage.STATUS_EXPIRED:
                    info = "你过期未收款，已退还";
                    resId = R.drawable.ic_transfer_detail_return;
                    break;
                case CustomTransferMessage.STATUS_RETURNED:
                    info = "你已退还";
                    resId = R.drawable.ic_transfer_detail_return;
                    break;
                default:
                    info = "";
                    resId = 0;
                    break;
            }

        }

        if (resId > 0) {
            mStatusIv.setImageResource(resId);
        }
        mInfoTv.setText(info);
        mAmountTv.setText("" + mInfo.amount);
        // A createDate of 0 or less leaves the send-time text as the layout set it.
        if (mInfo.createDate > 0) {
            mSendTimeTv.setText(DateTimeUtil.getStringFromDate(DATE_FORMAT, mInfo.createDate));
        }
        if (mInfo.dealDate > 0) {
            String dealTitle = "";
            // Only received, returned and expired states have a deal-time title. With any other
            // state the deal-time row is left as it was, even if dealDate is set.
            if (mInfo.state == CustomTransferMessage.STATUS_RECEIVED) {
                dealTitle = "收款时间";
            } else if (mInfo.state == CustomTransferMessage.STATUS_RETURNED
                    || mInfo.state == CustomTransferMessage.STATUS_EXPIRED) {
                dealTitle = "退款时间";
            }

            if (!TextUtils.isEmpty(dealTitle)) {
                mDealTimeTitleTv.setText(dealTitle);
                mDealTimeTv.setText(DateTimeUtil.getStringFromDate(DATE_FORMAT, mInfo.dealDate));
                mDealTimeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getTransferToken() {
        // 1 marks this as the receive path, against 0 in TransferActivity's sending path.
        GetTransferTokenRequest request = new GetTransferTokenRequest(this, 1);
        request.schedule(false, new RequestListener<String>() {
            @Override
            public void onSuccess(String data) {

                doReceive(data);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }

    private void doReceive(String token) {
        TransferConfirmRequest request = new TransferConfirmRequest(this, mTransferCode, token);
        request.schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // State and deal time are updated locally instead of reloading, so the receive
                // time shown is the device clock at success.
                mInfo.state = CustomTransferMessage.STATUS_RECEIVED;
                mInfo.dealDate = System.currentTimeMillis();
                setView();

                Intent intent = new Intent();
                // RESULT_OK carries the new state so the caller can update its view of this
                // transfer.
                intent.putExtra("state", mInfo.state);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }

    private void doRefund() {
        TransferRefundRequest request = new TransferRefundRequest(this, mTransferCode);
        request.schedule(true, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // Same local update as receiving, marking the transfer returned with the device
                // time as refund time.
                mInfo.state = CustomTransferMessage.STATUS_RETURNED;
                mInfo.dealDate = System.currentTimeMillis();
                setView();

                Intent intent = new Intent();
                intent.putExtra("state", mInfo.state);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }
}
