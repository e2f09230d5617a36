/*
 * Inflates the title bar layout into this RelativeLayout, caches its seven child views, places
 * title text by position and exposes the groups and icons through ITitleBarLayout. Callers change
 * icons or add views through the getters. Only the left group gets a click hook here, through
 * setOnLeftClickListener.
 */
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * The common title bar (layout title_bar_layout): a left group with a back icon, a centred title
 * and a right group with an icon. Each group also holds a text that setTitle fills for LEFT and
 * RIGHT.
 */
public class TitleBarLayout extends RelativeLayout implements ITitleBarLayout {
    private final LinearLayout leftGroup;
    private final LinearLayout rightGroup;
    private final ImageView leftIcon;
    private final ImageView rightIcon;
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final TextView rightTitle;

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the children to it, so the findViewById calls
        // below must come after this line. An id missing from the layout leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.title_bar_layout, this);
        leftGroup = findViewById(R.id.title_bar_left_group);
        rightGroup = findViewById(R.id.title_bar_right_group);
        leftIcon = findViewById(R.id.title_bar_left_icon);
        rightIcon = findViewById(R.id.title_bar_right_icon);
        leftTitle = findViewById(R.id.title_bar_left_title);
        middleTitle = findViewById(R.id.title_bar_middle_title);
        rightTitle = findViewById(R.id.title_bar_right_title);
    }

    @Override
    public void setTitle(String title, Position position) {
        // Any position other than LEFT or RIGHT, null included, sets the centred title.
        if (position == Position.LEFT) {
            leftTitle.setText(title);
        } else if (position == Position.RIGHT) {
            rightTitle.setText(title);
        } else {
            middleTitle.setText(title);
        }
    }

    @Override
    public void setOnLeftClickListener(View.OnClickListener listener) {
        // The listener goes on the whole left group, so a tap on the left text triggers it as well
        // as a tap on the icon.
        leftGroup.setOnClickListener(listener);
    }

    @Override
    public LinearLayout getLeftGroup() {
        return leftGroup;
    }

    @Override
    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    @Override
    public ImageView getLeftIcon() {
        return leftIcon;
    }

    @Override
    public ImageView getRightIcon() {
        return rightIcon;
    }
}
