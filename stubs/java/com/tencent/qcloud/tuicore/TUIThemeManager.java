// Stand-in for tuicore (the real one can't be had here): resolves theme attributes of the IM UI parts.
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.util.TypedValue;

public class TUIThemeManager {

    /** The resource id that theme attribute attrId of ctx's theme points to, or 0 when it doesn't resolve. */
    public static int getAttrResId(Context ctx, int attrId) {
        TypedValue tv = new TypedValue();
        if (ctx == null || !ctx.getTheme().resolveAttribute(attrId, tv, true)) {
            return 0;
        }
        return tv.resourceId;
    }
}
