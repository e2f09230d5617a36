/*
 * Draws a money-transfer message on the sender's side with the amount, a status text and an icon.
 * The background is dark while the transfer is pending and light otherwise. On each bind the
 * stored state is shown at once. The server is then asked for the current state; if it differs,
 * the card is redrawn and the new state is written back into the message's custom data and saved
 * through the IM SDK. Tapping opens a detail page. A state returned from that page is applied the
 * same way. Async results are accepted only if the holder still shows the message captured when
 * the request started.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCompleteCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomTransferMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomTransferMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.transfer.GetTransferDetailRequest;

public class CustomTransferMessageHolder extends MessageContentHolder {
    public static final String TAG = "CustomTransferMessageHolder";

    private View mLeftLayout;
    private TextView mLeftAmountTv;
    private TextView mLeftInfoTv;

    private View mRightLayout;
    private TextView mRightAmountTv;
    private TextView mRightInfoTv;

    private ImageView mLeftIconIv;
    private ImageView mRightIconIv;

    /**
     * Code that identifies the transfer to the server and to the detail page.
     */
    private String mTransferCode;

    private long mSendTime;
    private boolean mIsSelf;
    /**
     * These defaults (0, empty text, pending) are what a bind shows when the message isn't a
     * transfer bean.
     */
    private double mAmount = 0;
    private String mInfo = "";
    private int mState = CustomTransferMessage.STATUS_PENDING;

    private TUIMessageBean mMessageBean;
    /**
     * Payload that modifyMsg updates and serialises. While it is null, modifyMsg does nothing.
     */
    private CustomTransferMessage mCustomMessage;


    public CustomTransferMessageHolder(View itemView) {
        super(itemView);
        mLeftLayout = itemView.findViewById(R.id.transfer_left_layout);
        mLeftAmountTv = itemView.findViewById(R.id.transfer_left_amount_tv);
        mLeftInfoTv = itemView.findViewById(R.id.transfer_left_info_tv);

        mRightLayout = itemView.findViewById(R.id.transfer_right_layout);
        mRightAmountTv = itemView.findViewById(R.id.transfer_right_amount_tv);
        mRightInfoTv = itemView.findViewById(R.id.transfer_right_info_tv);

        mLeftIconIv = itemView.findViewById(R.id.transfer_left_icon_iv);
        mRightIconIv = itemView.findViewById(R.id.transfer_right_icon_iv);
    }


    @Override
    public int getVariableLayout() {
        return R.layout.custom_transfer_message_layout;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        mMessageBean = msg;
        mSendTime = msg.getMessageTime();
        mIsSelf = msg.isSelf();

        if (msg instanceof CustomTransferMessageBean) {
            CustomTransferMessage bean = ((CustomTransferMessageBean) msg).customMessage;
            mTransferCode = bean.transferCode;
            mAmount = bean.amount;
            mState = bean.state;
            mInfo = bean.desc;
            mCustomMessage = bean;
        }
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTransferDetailPage();
            }
        });
        setMessageAreaPadding();
        initData();
    }

    /**
     * Drawing first uses the state saved in the message, so the card isn't blank while the server
     * request runs.
     */
    private void initData() {
        setView();

        final V2TIMMessage bound = mMessageBean.getV2TIMMessage();
        new GetTransferDetailRequest(itemView.getContext(), mTransferCode).schedule(true, new RequestListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // A reply for a message this holder no longer shows is dropped.
                if (bound == mMessageBean.getV2TIMMessage() && mState != data) {
                    // The write-back only happens when the state actually changed, so an unchanged
                    // reply causes no message modification.
                    mState = data;
                    setView();
                    modifyMsg();
                }
            }

            // On failure the card keeps showing the state stored in the message.
            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    /**
     * The status text comes from the default for the state and side. The only exception is a
     * pending transfer with a non-empty description, which shows that description. For example,
     * pending with desc "lunch" shows "lunch", but once received the default text replaces it.
     */
    private void setView() {
        String info = CustomTransferMessage.getDefaultInfo(mState, mIsSelf);
        if (mState == CustomTransferMessage.STATUS_PENDING && !TextUtils.isEmpty(mInfo)) {
            info = mInfo;
        }

        setIcon();
        if (mIsSelf) {
            // Concatenation uses Java's double formatting: 12.5 shows "12.5" and 100 shows
            // "100.0".
            mRightAmountTv.setText("" + mAmount);
            mRightInfoTv.setText(info);
            mLeftLayout.setVisibility(View.GONE);
            mRightLayout.setVisibility(View.VISIBLE);
            if (mState == CustomTransferMessage.STATUS_PENDING) {
                msgArea.setBackgroundResource(R.drawable.transfer_bg_right_dark);
            } else {
                msgArea.setBackgroundResource(R.drawable.transfer_bg_right_light);
            }
        } else {
            mLeftAmountTv.setText("" + mAmount);
            mLeftInfoTv.setText(info);
            mLeftLayout.setVisibility(View.VISIBLE);
            mRightLayout.setVisibility(View.GONE);
            if (mState == CustomTransferMessage.STATUS_PENDING) {
                msgArea.setBackgroundResource(R.drawable.transfer_bg_left_dark);
            } else {
                msgArea.setBackgroundResource(R.drawable.transfer_bg_left_light);
            }
        }
    }

    /**
     * Expired and returned transfers share the refund icon. A state not listed keeps the pending
     * icon. Only the visible side's icon is changed.
     */
    private void setIcon() {
        int resId = R.drawable.ic_transfer_pending;
        switch (mState) {
            case CustomTransferMessage.STATUS_PENDING:
                resId = R.drawable.ic_transfer_pending;
                break;
            case CustomTransferMessage.STATUS_RECEIVED:
                resId = R.drawable.ic_transfer_received;
                break;
            case CustomTransferMessage.STATUS_EXPIRED:
            case CustomTransferMessage.STATUS_RETURNED:
                resId = R.drawable.ic_transfer_refund;
                break;
        }
        if (mIsSelf) {
            mRightIconIv.setImageResource(resId);
        } else {
            mLeftIconIv.setImageResource(resId);
        }
    }

    /**
     * Passes code, side, amount and current state to the detail page. Without a fragment the page
     * starts with no result callback, so changes made there don't reach this card.
     */
    private void gotoTransferDetailPage() {
        Bundle param = new Bundle();
        param.putString("transferCode", mTransferCode);
        param.putBoolean("isSelf", mIsSelf);
        param.putDouble("amount", mAmount);
        param.putInt("state", mState);

        if (fragment == null) {
            TUICore.startActivity("TransferDetailActivity", param);
        } else {
            // The message is captured so that a result arriving after the holder has been rebound
            // to another message is ignored.
            final V2TIMMessage bound = mMessageBean.getV2TIMMessage();
            TUICore.startActivityForResult(fragment.getActivity(), "TransferDetailActivity",
                    param, new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getData() != null && bound == mMessageBean.getV2TIMMessage()) {
                            // Falling back to mState means a result without a "state" extra counts
                            // as no change.
                            int state = result.getData().getIntExtra("state", mState);
                            if (state != mState) {
                                mState = state;
                                setView();
                                modifyMsg();
                            }
                        }
                    }
                });
        }
    }

    /**
     * Sets the new state on the payload, re-serialises it to JSON with Gson, and replaces the
     * custom element's bytes. It then asks the IM SDK to modify the stored message.
     */
    private void modifyMsg() {
        if (mCustomMessage == null) {
            return;
        }
        mCustomMessage.state = mState;
        Gson gson = new Gson();
        String data = gson.toJson(mCustomMessage);
        mMessageBean.getV2TIMMessage().getCustomElem().setData(data.getBytes());
        V2TIMManager.getMessageManager().modifyMessage(mMessageBean.getV2TIMMessage(), new V2TIMCompleteCallback<V2TIMMessage>() {
            @Override
            public void onComplete(int code, String desc, V2TIMMessage v2TIMMessage) {
                // The SDK's description is toasted for both success and error codes.
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    /**
     * 10dp horizontal padding and 6dp vertical padding around the transfer card.
     */
    @Override
    protected void setMessageAreaPadding() {
        final int padding = ScreenUtil.dip2px(10f);
        final int topPadding = ScreenUtil.dip2px(6);
        msgArea.setPadding(padding, topPadding, padding, topPadding);
    }
}
