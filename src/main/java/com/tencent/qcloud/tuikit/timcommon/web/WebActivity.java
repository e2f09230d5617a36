/*
 * Hosts a JavaScript-enabled WebView and sends every address through handleResult. That covers
 * both the starting address and each link the page follows. A result address ends the screen
 * instead of being loaded.
 */
package com.tencent.qcloud.tuikit.timcommon.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.databinding.ActivityWebBinding;

/**
 * Shows the page named by the "url" extra. A page ends its flow by going to a ".../h5/result"
 * address: with status=success the screen closes with RESULT_OK, otherwise with RESULT_CANCELED
 * after showing the page's msg. The result intent carries the address's query parameters.
 */
public class WebActivity extends BaseLightActivity {
    /**
     * Matched as a path suffix, so a path such as /pay/h5/result also qualifies.
     */
    private static final String RESULT_PATH = "/h5/result";

    private ActivityWebBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTopPadding(binding.getRoot());
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // Returning true stops the WebView from loading the address; returning false lets it load
        // normally.
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleResult(url);
            }
        });
        String url = getIntent().getStringExtra("url");
        // The initial address goes through the same check, so a result address passed in directly
        // finishes the screen at once without showing a page.
        if (!handleResult(url)) {
            binding.webView.loadUrl(url);
        }
    }

    private boolean handleResult(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        // A null url, or one with no path, counts as an ordinary page and is left to the WebView.
        if (uri == null || uri.getPath() == null || !uri.getPath().endsWith(RESULT_PATH)) {
            return false;
        }
        Intent data = new Intent();
        // Every query parameter is copied as a string extra. The caller therefore gets status, msg
        // and any other values the page added.
        for (String name : uri.getQueryParameterNames()) {
            data.putExtra(name, uri.getQueryParameter(name));
        }
        // Only the exact value success counts; a missing or different status cancels.
        boolean success = "success".equals(uri.getQueryParameter("status"));
        if (!success) {
            ToastUtil.toastLongMessage(uri.getQueryParameter("msg"));
        }
        setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the screen only when there is no
        // earlier page.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
