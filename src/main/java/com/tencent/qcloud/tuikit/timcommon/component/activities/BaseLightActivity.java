package com.tencent.qcloud.tuikit.timcommon.component.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

/**
 * Base of the app's screens. The window is drawn under a transparent status bar; each screen pads
 * its top view by the status bar height in setTopbar (or by calling setTopPadding itself).
 */
public class BaseLightActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setTopbar();
    }

    /**
     * Called once the content view exists; screens override it to pad their top view.
     */
    protected void setTopbar() {
    }

    /**
     * Adds the status bar height to the view's top padding, once per view.
     */
    protected void setTopPadding(View view) {
        if (view == null || Boolean.TRUE.equals(view.getTag(R.id.root_view))) {
            return;
        }
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        view.setTag(R.id.root_view, Boolean.TRUE);
    }

    /**
     * Opens the page in the in-app web screen.
     */
    public void gotoWeb(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Opens the page in the in-app web screen, which answers RESULT_OK when the page reports success.
     */
    public void gotoWebForResult(String url, int requestCode) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, requestCode);
    }
}
