/*
 * Gives conversation code the application Context, read from ServiceInitializer on each call.
 */
package com.tencent.qcloud.tuikit.tuiconversation;

import android.content.Context;

import com.tencent.qcloud.tuicore.ServiceInitializer;

public class TUIConversationService {
    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }
}
