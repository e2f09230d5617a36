// Stand-in for tuicore (the real one can't be had here): shows toasts with the app context from any thread.
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tuicore.ServiceInitializer;

public class ToastUtil {

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    /** Shows the toast on the main thread (at once when already there); null or empty text shows nothing. */
    private static void show(final String message, final int duration) {
        final Context ctx = ServiceInitializer.getAppContext();
        if (message == null || message.isEmpty() || ctx == null) {
            return;
        }
        Runnable r = () -> Toast.makeText(ctx, message, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
