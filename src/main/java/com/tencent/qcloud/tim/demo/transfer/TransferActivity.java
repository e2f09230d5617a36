/*
 * Screen for sending money to one user, whose id, avatar and name arrive as intent extras. On
 * start it loads the available balance. On confirm it checks the typed amount against that
 * balance, asks for a second confirmation, fetches a transfer token, and posts the transfer
 * request. It then opens the returned page for a result. When that page returns RESULT_OK, the
 * transfer code, amount and note kept in mInfo go back to the caller and the screen closes. mInfo
 * is set only just before the page opens, and the result handler relies on that order.
 */
package com.tencent.qcloud.tim.demo.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.BalanceInfo;
import com.tencent.qcloud.tim.demo.profile.GetBalanceInfoRequest;
import com.tencent.qcloud.tim.demo.profile.GetTransferTokenRequest;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.PasswordEditText;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.DialogUtil;
import com.tencent.qcloud.tuikit.timcommon.util.StringUtil;

public class TransferActivity extends BaseLightActivity implements View.OnClickListener {
    private static final String TAG = TransferActivity.class.getSimpleName();

    private ImageView mBackIv;

    private ShadeImageView mUserHeadIv;
    private TextView mUserNameTv;

    private TextView mAvailableTv;

    private EditText mAmountEt;

    private TextView mAddNoteTv;
    private TextView mNoteInfoTv;
    private TextView mModifyNoteTv;

    private TextView mConfirmTv;

    private String mUserId;

    private String mUserHead;

    private String mUserName;

    /**
     * Written only by getBalance's success callback and read by doTransfer, so a transfer
     * attempted before the balance arrives is checked against 0.
     */
    private double availableBalance;

    /**
     * Request code given to gotoWebForResult and matched in onActivityResult, so results from
     * other launches are ignored.
     */
    private static final int REQ_TRANSFER = 333;

    private TransferInfo mInfo; //转账请求返回的信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent navigation is cleared and bar-background drawing enabled so the status and
        // navigation colours set next are applied.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.app_color_EEEEEE));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.app_color_EEEEEE));

        // The light-bar flags are OR-ed into the current visibility so other flags are kept; they
        // make the system draw bar icons in dark tones.
        int flag = getWindow().getDecorView().getSystemUiVisibility()
            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flag);

        // initActivity must run first, because initData writes into the views it looks up.
        initActivity();
        initData();
    }

    private void initActivity() {
        setContentView(R.layout.activity_transfer);
        setTopPadding(findViewById(R.id.root_view));
        mBackIv = findViewById(R.id.transfer_back_iv);
        mUserHeadIv = findViewById(R.id.transfer_user_icon);
        mUserNameTv = findViewById(R.id.transfer_user_name_tv);
        mAvailableTv = findViewById(R.id.transfer_available_tv);
        mAmountEt = findViewById(R.id.transfer_amount_et);
        mAddNoteTv = findViewById(R.id.transfer_add_note_tv);
        mNoteInfoTv = findViewById(R.id.transfer_info_tv);
        mModifyNoteTv = findViewById(R.id.transfer_modify_note_tv);
        mConfirmTv = findViewById(R.id.transfer_btn_tv);

        mBackIv.setOnClickListener(this);
        mAddNoteTv.setOnClickListener(this);
        mModifyNoteTv.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }

    private void initData() {
        mUserId = getIntent().getStringExtra("userId");
        mUserHead = getIntent().getStringExtra("userHead");
        mUserName = getIntent().getStringExtra("userName");

        int radius = getResources().getDimensionPixelSize(R.dimen.demo_profile_face_radius);
        GlideEngine.loadUserIcon(mUserHeadIv, mUserHead, radius);

        // Falls back to the user id when the name extra is null or empty.
        String userName = TextUtils.isEmpty(mUserName) ? mUserId : mUserName;
        mUserNameTv.setText(userName);

        getBalance();
    }

    private void getBalance() {
        GetBalanceInfoRequest request = new GetBalanceInfoRequest(this);
        // availableBalance stays 0 until this succeeds. A failure is shown and leaves it at 0, so
        // any positive amount fails the balance check.
        request.schedule(false, new RequestListener<BalanceInfo>() {
            @Override
            public void onSuccess(BalanceInfo data) {
                if (data != null) {
                    availableBalance = data.availableBalance;
                    mAvailableTv.setText(availableBalance + "");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
            }
        });
    }

    /**
     * 获取转账token
     */
    private void getTransferToken(final String amount) {
        // The second argument is 0 on this sending path and 1 on TransferDetailActivity's receive
        // path.
        GetTransferTokenRequest request = new GetTransferTokenRequest(this, 0);
        request.schedule(false, new RequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The token goes straight into the transfer request. On failure the chain stops
                // with a fixed message and the error's own message is dropped.
                transfer(amount, data);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage("转账失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_back_iv:
                finish();
                break;
            case R.id.transfer_add_note_tv:
                addNote();
                break;
            case R.id.transfer_modify_note_tv:
                modifyNote();
                break;
            case R.id.transfer_btn_tv:
                doTransfer();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addNote() {
        // Opens the note dialog empty, while modifyNote pre-fills it with the current note text.
        showNoteDialog("");
    }

    private void modifyNote() {
        showNoteDialog(mNoteInfoTv.getText().toString());
    }

    private void showNoteDialog(final String content) {
        DialogUtil.showCommonInputDialog(this, getString(R.string.app_transfer_instruction),
            content, getString(com.mengyuAhead.YunXinchat.R.string.btn_cancel), getString(com.mengyuAhead.YunXinchat.R.string.btn_ok), new DialogUtil.IDialogListener() {
                @Override
                public void onRightClick(String instruction) {
                    // Empty input is ignored, so an existing note cannot be cleared through the
                    // dialog. The first non-empty note swaps the add link for the note text and
                    // the modify link.
                    if (!TextUtils.isEmpty(instruction)) {
                        mNoteInfoTv.setText(instruction);
                        mAddNoteTv.setVisibility(View.GONE);
                        mNoteInfoTv.setVisibility(View.VISIBLE);
                        mModifyNoteTv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLeftClick() {

                }
            });
    }

    private void doTransfer() {
        // The raw text travels on as a string and is parsed again in transfer.
        String amount = mAmountEt.getText().toString();
        if (StringUtil.isEmpty(amount)) {
            ToastUtil.toastLongMessage("请输入转账金额");
            return;
        }
        // An amount equal to the balance passes: with balance 50.0, "50" goes ahead. Text that
        // Double.parseDouble cannot read, such as "." or "1.2.3", is refused.
        double amountDouble;
        try {
            amountDouble = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            ToastUtil.toastLongMessage("输入格式不正确");
            return;
        }
        if (amountDouble > availableBalance) {
            ToastUtil.toastLongMessage("当前余额不足");
            return;
        }
        // Only an amount that passed both checks reaches the confirmation dialog.
        showUserInformation(amount);
    }

    /**
     * 用户二次确认界面
     * @param amount
     */
    private void showUserInformation(final String amount) {
        UserInformationDialog informationDialog = new UserInformationDialog(this);
        informationDialog.setListener(new UserInformationDialog.DialogListener() {
            @Override
            public void onAgree() {
                // The token is requested only after the user agrees; disagreeing just closes the
                // dialog with nothing sent.
                getTransferToken(amount);
            }

            @Override
            public void onDisagree() {

            }
        });
        informationDialog.show();
    }

    /**
     * 弹出输入支付密码的Dialog
     */
    private void showInputPayPwdDialog(final String amount) {
        DialogUtil.showCommonPayPwdInputDialog(this, "转账", amount, new PasswordEditText.PasswordFullListener() {
            @Override
            public void passwordFull(String password) {
            }
        });
    }

    private void transfer(String amount, String token) {
        // This string already passed Double.parseDouble in doTransfer, so it parses again here
        // without throwing.
        final double amountDouble = Double.parseDouble(amount);
        // Reads whatever text mNoteInfoTv holds at send time, which is the last non-empty note
        // entered, if any.
        final String note = mNoteInfoTv.getText().toString();
        TransferRequest request = new TransferRequest(this, amountDouble,
            note, mUserId, token);
        request.schedule(true, new RequestListener<TransferInfo>() {
            @Override
            public void onSuccess(TransferInfo data) {
                if (data != null) {
                    // Without a pageUrl nothing happens: no page, no message, and mInfo stays
                    // unset.
                    if (!TextUtils.isEmpty(data.pageUrl)) {
                        // amount and note are copied onto the response because TransferInfo.parse
                        // fills only pageUrl and transferCode, and onActivityResult needs all
                        // three.
                        data.amount = amountDouble;
                        data.note = note;
                        mInfo = data;
                        gotoWebForResult(data.pageUrl, REQ_TRANSFER);
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage("转账失败：" + e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled page, leaves this screen open with no result
        // set.
        if (requestCode == REQ_TRANSFER && resultCode == RESULT_OK) { //支付成功
            Intent intent = new Intent();
            intent.putExtra("transferCode", mInfo.transferCode);
            // "amount" is put as a double, and the note goes back under the key "desc".
            intent.putExtra("amount", mInfo.amount);
            intent.putExtra("desc", mInfo.note);
            setResult(RESULT_OK, intent);
            finish();
        }
    }



}
