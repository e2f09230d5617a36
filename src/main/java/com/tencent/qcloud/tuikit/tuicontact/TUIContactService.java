/*
 * Gives contact code the application Context, read from ServiceInitializer on each call.
 */
package com.tencent.qcloud.tuikit.tuicontact;

import android.content.Context;

import com.tencent.qcloud.tuicore.ServiceInitializer;

public class TUIContactService {
    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }
}
