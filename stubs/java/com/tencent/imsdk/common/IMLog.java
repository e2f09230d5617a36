// Stand-in for the IM SDK (the real one can't be had here): its debug logger, writing to android.util.Log.
package com.tencent.imsdk.common;

import android.util.Log;

public class IMLog {

    /** Writes a debug line; a null tag or message is logged as a placeholder instead of failing. */
    public static void d(String tag, String msg) {
        Log.d(tag == null ? "IMLog" : tag, msg == null ? "null" : msg);
    }
}
