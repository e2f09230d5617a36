/*
 * Shows a scrollable information dialog whose agree button counts down once a second before
 * switching to its plain label and being enabled; either button tells an optional DialogListener
 * and then dismisses. onCreate wires the views and calls initData, which shows the first number
 * and posts message 1. The Handler then calls handlerMessage each second, which reposts itself
 * until mDownCount reaches zero.
 */
package com.tencent.qcloud.tim.demo.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;

public class UserInformationDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private DialogListener mListener;
    private TextView mContentTv;
    private TextView mAgreeBtn;
    private TextView mDisagreeBtn;
    /**
     * Seconds still to show; it is decremented after each display, so it holds the next number to
     * be shown, not the current one.
     */
    private int mDownCount = DEFAULT_DOWNCOUNT;
    private static final int DEFAULT_DOWNCOUNT = 10;
    private static final int DELAY_MILLIS = 1000;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerMessage();
        }
    };

    public UserInformationDialog(Context context) {
        super(context, com.mengyuAhead.YunXinchat.R.style.CommonDialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_information);
        mContentTv = findViewById(R.id.dialog_user_information_content_tv);
        mContentTv.setMovementMethod(new ScrollingMovementMethod());
        mAgreeBtn = findViewById(R.id.dialog_user_information_agree_btn);
        mDisagreeBtn = findViewById(R.id.dialog_user_information_disagree_btn);
        mAgreeBtn.setOnClickListener(this);
        mDisagreeBtn.setOnClickListener(this);
        initData();
    }

    // 同意按钮倒计时，每秒刷新一次
    private void initData() {
        // Shows 10 and leaves 9; the reposts then show 9 down to 1, and the tenth second finds 0
        // and ends the count.
        mAgreeBtn.setText(mContext.getString(R.string.app_user_information_agree_count, mDownCount--));
        mHandler.sendEmptyMessageDelayed(1, DELAY_MILLIS);
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    private void handlerMessage() {
        if (mDownCount <= 0) {
            mAgreeBtn.setText(mContext.getString(R.string.app_user_information_agree));
            mAgreeBtn.setEnabled(true);
            // Clears any other pending message 1 so no further tick repaints the label.
            mHandler.removeMessages(1);
        } else {
            mAgreeBtn.setText(mContext.getString(R.string.app_user_information_agree_count, mDownCount--));
            mHandler.sendEmptyMessageDelayed(1, DELAY_MILLIS);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are told apart by view id; clicks from any other view do nothing.
        if (id == R.id.dialog_user_information_agree_btn) {
            if (mListener != null) {
                mListener.onAgree();
            }
            dismiss();
        } else if (id == R.id.dialog_user_information_disagree_btn) {
            if (mListener != null) {
                mListener.onDisagree();
            }
            dismiss();
        }
    }

    public interface DialogListener {
        void onAgree();

        void onDisagree();
    }
}
