/*
 * Pixel conversion and screen-size lookups for layout code.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    /** dp to px with the device's display density, rounded. */
    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
