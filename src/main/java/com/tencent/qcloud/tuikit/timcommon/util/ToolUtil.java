package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qcloud.tuicore.ServiceInitializer;

import java.util.UUID;

public class ToolUtil {
    private static final String PREFS = "timcommon_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /** A UUID made on first use and kept in the app's preferences, so it stays the same. */
    public static synchronized String getDeviceId() {
        SharedPreferences prefs = ServiceInitializer.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
