/*
 * Writes an error line to the Android log; String.valueOf turns a null message into the text
 * "null".
 */
package com.tencent.qcloud.tuikit.tuicontact.util;

import android.util.Log;

public class TUIContactLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
