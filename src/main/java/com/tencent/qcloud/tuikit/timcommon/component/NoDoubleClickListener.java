package com.tencent.qcloud.tuikit.timcommon.component;

import android.os.SystemClock;
import android.view.View;

/**
 * Forwards a click to onNoDoubleClick unless it comes within intervalMs of the last forwarded
 * one.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private final int interval;
    private long lastClickTime = -1;

    public NoDoubleClickListener(int intervalMs) {
        this.interval = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
