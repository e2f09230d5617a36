/*
 * Thin wrappers over android.util.Log at the info, debug and error levels. String.valueOf turns a
 * null message into the text "null", so Log never receives null.
 */
package com.tencent.qcloud.tim.demo.utils;

import android.util.Log;

public class DemoLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
