// Stand-in for tuicore (the real one can't be had here): keeps the application context for the IM UI parts.
package com.tencent.qcloud.tuicore;

import android.content.Context;

public class ServiceInitializer {
    private static Context appContext;

    /** Keeps ctx's application context (ctx itself when it has none). */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        appContext = app != null ? app : ctx;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
