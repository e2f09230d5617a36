package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;

import com.tencent.qcloud.tuikit.timcommon.R;

public class TUIUtil {

    /** The default group avatar; one picture serves every group type. */
    public static int getDefaultGroupIconResIDByGroupType(Context context, String groupType) {
        return R.drawable.core_default_group_icon;
    }
}
