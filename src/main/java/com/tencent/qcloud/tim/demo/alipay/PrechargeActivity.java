/*
 * Entry screen for topping up a balance. It has a title bar with a back action, a text that opens
 * the payment protocol page, and a button that opens RechargeActivity. Protocol and back taps go
 * to onClick, which compares the clicked view with the title bar's left group and the protocol
 * text. Button taps go through a separate NoDoubleClickListener.
 */
package com.tencent.qcloud.tim.demo.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuikit.timcommon.component.NoDoubleClickListener;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

public class PrechargeActivity extends BaseLightActivity implements View.OnClickListener {

    private static final String TAG = "PrechargeActivity";

    private TitleBarLayout mTitleBarLayout;
    private TextView mInchargeBtn;
    private TextView mPayProtocolTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity();
        initData();
    }


    private void initActivity() {
        setContentView(R.layout.activity_precharge);

        mTitleBarLayout = findViewById(R.id.precharge_title_bar);
        mInchargeBtn = findViewById(R.id.precharge_btn_tv);
        mPayProtocolTv = findViewById(R.id.precharge_protocol_tv);

        // The button gets its own listener, built with the argument 2000, instead of this class's
        // onClick, and only onNoDoubleClick leads to doIncharge.
        mInchargeBtn.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View view) {
                doIncharge();
            }
        });
        mPayProtocolTv.setOnClickListener(this);
    }

    /**
     * Runs after initActivity because it uses the title bar found there. It registers this
     * activity as the left click listener.
     */
    private void initData() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("充值", ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBarLayout.getLeftGroup()) {
            finish();
            return;
        }
        if (view == mPayProtocolTv) {
            gotoPayProtocol();
            return;
        }
    }

    private void gotoPayProtocol() {
        // WebActivity receives the page address through the "url" extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url",  "https://www.paydemo.example/payProtocol.html");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    private void doIncharge() {
        // Opens the recharge screen without finishing this one, so going back returns here.
        startActivity(new Intent(PrechargeActivity.this, RechargeActivity.class));
    }
}
