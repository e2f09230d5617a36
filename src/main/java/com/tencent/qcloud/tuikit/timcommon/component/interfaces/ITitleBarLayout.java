package com.tencent.qcloud.tuikit.timcommon.component.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A title bar: a left group with a back icon, a title in the middle and a right group with an
 * icon.
 */
public interface ITitleBarLayout {
    /** Where a title text goes. */
    enum Position { LEFT, MIDDLE, RIGHT }

    void setTitle(String title, Position position);

    /** Registers the listener on the view that getLeftGroup returns. */
    void setOnLeftClickListener(View.OnClickListener listener);

    LinearLayout getLeftGroup();

    LinearLayout getRightGroup();

    ImageView getLeftIcon();

    ImageView getRightIcon();
}
