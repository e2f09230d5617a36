/*
 * Shows one goods item passed in by GoodsListAdapter as a "goods_info" extra: its price goes in a
 * text view and its detail page is loaded into a WebView. The buy button opens a confirmation
 * dialog built from the same GoodsInfo, and confirming it moves on to RechargeActivity. mInfo is
 * the state shared by the page and the dialog, and it must be set by initData before the dialog
 * can open.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.RechargeActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

public class GoodsDetailActivity extends BaseLightActivity {

    private WebView mWebview;
    private TextView mPriceTv;
    private TextView mBuyBtn;

    /**
     * Null until initData reads the intent extra, and stays null if the extra is missing.
     */
    private GoodsInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_detail);
        setTopPadding(findViewById(R.id.root_view));

        // initView must run first because initData writes to the price view and the WebView it
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        mWebview = findViewById(R.id.goods_webView);
        mPriceTv = findViewById(R.id.goods_detail_price_tv);
        mBuyBtn = findViewById(R.id.goods_detail_buy_btn);

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);//  启用js脚本
        webSettings.setBlockNetworkImage(false);// 解决图片不显示
        // Uses cached content whenever present, even if expired, and goes to the network only on a
        // cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);//适配
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);

        mWebview.setHorizontalScrollBarEnabled(false);//不要水平滚动条

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links with this prefix are loaded inside the WebView; because true is
                // returned in every case, any other link is consumed and nothing opens.
                if (url != null && url.startsWith("https://goods.example/")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient cancels the load on an SSL error, so such pages do not
                // display.
                super.onReceivedSslError(view, handler, error);
            }
        });

        mBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayDialog();
            }
        });

    }

    /**
     * Without a "goods_info" extra the screen stays blank: no price and no page, and the buy
     * button opens nothing.
     */
    private void initData() {
        mInfo = (GoodsInfo) getIntent().getSerializableExtra("goods_info");

        if (mInfo == null) {
            return;
        }

        // Price is an int with ".0" appended, e.g. price 99 shows as "￥99.0".
        mPriceTv.setText("￥"+mInfo.price+".0");

        loadUrl(mInfo.detailUrl);
    }

    private void loadUrl(String url) {
        // A null or empty detailUrl (parse yields "" when the key is missing) leaves the WebView
        // blank.
        if (!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and closes the screen only when there is
        // none left.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
            return;
        }

        finish();
    }

    private void showPayDialog() {
        // Without goods data there is nothing to fill the dialog with, so the buy button does
        // nothing.
        if (mInfo == null) {
            return;
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,
                com.mengyuAhead.YunXinchat.R.style.CommonDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_goods_detail, null);
        final android.app.AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        // The dialog ignores outside touches and the back key, so only the cancel or pay buttons
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The window's content is set after show(), and the views below are looked up on the
        // window so they come from this layout.
        window.setContentView(R.layout.dialog_goods_detail);

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Full width, height wrapped to content, centred on the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.gravity = Gravity.CENTER;

        window.setAttributes(layoutParams);

        ImageView goodsIv = window.findViewById(R.id.goods_img_iv);
        TextView goodsTitleTv = window.findViewById(R.id.goods_title_tv);
        TextView goodsPriceTv = window.findViewById(R.id.goods_price_tv);
        TextView goodsCancelTv = window.findViewById(R.id.goods_cancel_tv);
        TextView goodsPayTv = window.findViewById(R.id.goods_pay_tv);

        // The image is loaded at 64dp converted to pixels.
        GlideEngine.loadImageWithSize(goodsIv, mInfo.image, ScreenUtil.dip2px(64));
        goodsTitleTv.setText(mInfo.title);
        goodsPriceTv.setText("￥"+mInfo.price  + ".0");
        goodsCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        goodsPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the recharge screen starts, so it is not left on
                // this activity.
                dialog.dismiss();
                gotoRechargePage();
            }
        });
    }

    private void gotoRechargePage() {
        // No goods data is put in the intent; RechargeActivity opens with no extras.
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivity(intent);
    }


}
